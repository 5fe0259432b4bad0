/*
 * Initialises xUtils when the process starts and records every activity between its creation and
 * destruction through the lifecycle callbacks, so that clearAllActies can finish all of them at
 * once. The static instance is set only in onCreate, so newInstance returns null until then.
 */
package jalrofen.com.smartblelock.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: starts xUtils and keeps the open activities so that they can be closed together.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static MyApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication newInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    public void clearAllActies() {
        // The loop runs over a copy, so it keeps working even if a lifecycle callback removes an
        // activity from the list while the loop is still going.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied at once, so activities that are still finishing are no longer
        // tracked and their later onActivityDestroyed removals find nothing.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
