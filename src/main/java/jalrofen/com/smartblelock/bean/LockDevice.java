/*
 * Serializable bean that holds one lock's record as plain get/set fields: text identifiers, codes
 * and a time window, plus three int values. Setters store whatever they are given without checks,
 * so nulls and unformatted strings pass straight through. Because the class is Serializable, a
 * whole instance can be passed through Java serialization, and renaming or retyping a field
 * changes that serialized form.
 */
package jalrofen.com.smartblelock.bean;

import java.io.Serializable;

public class LockDevice implements Serializable {
    private String macAddress;
    private String bLockName;
    private String bLockPwd;
    private String pwd;
    /**
     * Both ends of the time window are kept as raw strings; nothing here parses or orders them, so
     * beginTime may even come after endTime.
     */
    private String beginTime;
    private String endTime;
    /**
     * Held as an int rather than a boolean, so any value is accepted, not just 0 and 1.
     */
    private int isAdmin;
    private String fingerprint;
    private int grant;
    private String master_count;
    private int link;

    public int getLink() {
        return link;
    }

    public void setLink(int link) {
        this.link = link;
    }

    public String getMaster_count() {
        return master_count;
    }

    public void setMaster_count(String master_count) {
        this.master_count = master_count;
    }

    public int getGrant() {
        return grant;
    }

    public void setGrant(int grant) {
        this.grant = grant;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getbLockName() {
        return bLockName;
    }

    public void setbLockName(String bLockName) {
        this.bLockName = bLockName;
    }

    public String getbLockPwd() {
        return bLockPwd;
    }

    public void setbLockPwd(String bLockPwd) {
        this.bLockPwd = bLockPwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * The text form covers ten of the eleven fields and leaves out link. Null strings print as
     * null inside the quotes.
     */
    @Override
    public String toString() {
        return "LockDevice{" +
                "macAddress='" + macAddress + '\'' +
                ", bLockName='" + bLockName + '\'' +
                ", bLockPwd='" + bLockPwd + '\'' +
                ", pwd='" + pwd + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", isAdmin=" + isAdmin +
                ", fingerprint='" + fingerprint + '\'' +
                ", grant=" + grant +
                ", master_count='" + master_count + '\'' +
                '}';
    }
}
