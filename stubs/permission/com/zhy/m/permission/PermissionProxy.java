// Stands in for the MPermissions library (com.zhy.m.permission), which no registry serves.
package com.zhy.m.permission;

// Implemented by the generated <Activity>$$PermissionProxy class: calls the annotated methods.
public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
