/*
 * Serializable holder for one phone-to-lock binding, with a plain getter and setter per field and
 * no checks or conversions. Every text field is kept exactly as it was set.
 */
package jalrofen.com.smartblelock.bean;

import java.io.Serializable;

/**
 * One binding of a lock to a phone, as listed by getAuthUsersAll. zhao "0" means the lock itself
 * holds no account for this phone.
 */
public class DeviceUser implements Serializable {
    private String phoneNumber;
    private String macAddress;
    /**
     * The begin and end times are stored as text; nothing here parses them or checks that begin
     * comes before end.
     */
    private String beginTime;
    private String endTime;
    /**
     * An int flag rather than a boolean; this class gives its values no meaning.
     */
    private int isAdmin;
    private String pwd;
    private String deviceName;
    /**
     * Kept as a String, so any test against "0" has to use equals and not ==.
     */
    private String zhao;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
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

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getZhao() {
        return zhao;
    }

    public void setZhao(String zhao) {
        this.zhao = zhao;
    }
}
