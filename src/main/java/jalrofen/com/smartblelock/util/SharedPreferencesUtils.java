/*
 * Typed getters and setters over one private SharedPreferences file named "Config". It holds
 * reminder switches, battery and distance values, the bound MAC, login details and per-lock
 * account names. Every public method goes through the six private helpers, which open the file on
 * each call and write with commit. Missing keys read as false, -1 or null, by type.
 */
package jalrofen.com.smartblelock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    /**
     * Changing this name or any key string below leaves values stored under the old name unread;
     * keys are case-sensitive, so "SHAKE_remind" and "shake_remind" are different entries.
     */
    private static final String mFileName = "Config";

    private static final String REPORT_REMIND = "report_remind";

    private static final String PHONE_REMIND  = "phone_remind";

    private static final String SMS_REMIND    = "sms_remind";

    private static final String APP_REMIND    = "app_remind";

    private static final String WEIXIN_REMIND = "weixin_remind";

    private static final String SHAKE_REMIND  = "SHAKE_remind";

    private static final String LAMP_REMIND   = "LAMP_remind";

    private static final String QQ_REMIND     = "qq_remind";

    private static final String BLUETOOTH_LOSE = "bluetooth_lose";

    private static final String MAC_ADDR       = "mac_addr";

    private static final String BATTERY_LVL = "battery_lvl";

    private static final String LOSE_DISTANCE = "lose_distance";

    private static final String CHARGING = "charging";

    private static final String LOGIN_USER_NAME       = "user_name";

    private static final String LOGIN_USER_PASSWORD   = "user_password";

    private static final String LOGIN_USER_TOKEN      = "user_token";

    private static final String LOGIN_USER_ICON_URL   = "user_icon_url";

    private static final String LOGIN_USER            = "user";

    private static final String Device_Name            = "device_name";

    /**
     * The MAC address itself is the key, so lock account names sit beside the fixed keys in the
     * same file; a MAC equal to one of those key strings would share its entry.
     */
    public static String getLockAccount(Context context,String mac){
        return getString(context,mac);
    }

    public static void setLockAccount(Context context,String mac,String name){
        putString(context,mac,name);
    }

    /**
     * Returns -1 when no distance has been saved, so an unset value can be told apart from 0.
     */
    public static int getLoseDistance(Context context){
        return getInt(context,LOSE_DISTANCE);
    }

    public static void setLoseDistance(Context context,int type){
        putInt(context,LOSE_DISTANCE,type);
    }

    public static boolean isCharging(Context context) {
        return getBoolean(context, CHARGING);
    }

    public static void setCharging(Context context, boolean charging) {
        putBoolean(context, CHARGING, charging);
    }


    /**
     * Here too -1 means no level has been stored.
     */
    public static int getBatteryLvl(Context context) {
        return getInt(context, BATTERY_LVL);
    }

    public static void setBatteryLvl(Context context, int lvl) {
        putInt(context, BATTERY_LVL, lvl);
    }

    public static boolean getReportRemind(Context context){
        return getBoolean(context, REPORT_REMIND);
    }

    public static void setReportRemind(Context context,boolean flag){
        putBoolean(context,REPORT_REMIND,flag);
    }

    public static boolean getPhoneRemind(Context context){
        return getBoolean(context, PHONE_REMIND);
    }

    public static void setPhoneRemind(Context context,boolean flag){
        putBoolean(context,PHONE_REMIND,flag);
    }

    public static boolean getSmsRemind(Context context){
        return getBoolean(context, SMS_REMIND);
    }

    public static void setSmsRemind(Context context,boolean flag){
        putBoolean(context,SMS_REMIND,flag);
    }

    public static boolean getAppRemind(Context context){
        return getBoolean(context, APP_REMIND);
    }

    public static void setAppRemind(Context context,boolean flag){
        putBoolean(context,APP_REMIND,flag);
    }

    public static boolean getWeiXinRemind(Context context){
        return getBoolean(context, WEIXIN_REMIND);
    }

    public static void setWeiXinRemind(Context context,boolean flag){
        putBoolean(context,WEIXIN_REMIND,flag);
    }

    public static boolean getShakeRemind(Context context){
        return getBoolean(context, SHAKE_REMIND);
    }

    public static void setShakeRemind(Context context,boolean flag){
        putBoolean(context,SHAKE_REMIND,flag);
    }

    public static boolean getLampRemind(Context context){
        return getBoolean(context, LAMP_REMIND);
    }

    public static void setLampRemind(Context context,boolean flag){
        putBoolean(context,LAMP_REMIND,flag);
    }

    public static boolean getQQRemind(Context context){
        return getBoolean(context, QQ_REMIND);
    }

    public static void setQQRemind(Context context,boolean flag){
        putBoolean(context,QQ_REMIND,flag);
    }

    public static boolean getBluetoothLose(Context context){
        return getBoolean(context, BLUETOOTH_LOSE);
    }

    public static void setBluetoothLose(Context context,boolean islose){
        putBoolean(context, BLUETOOTH_LOSE,islose);
    }

    public static String getBoundMacAddr(Context context){
        return getString(context, MAC_ADDR);
    }

    public static void setBoundMacAddr(Context context,String addr){
        putString(context, MAC_ADDR, addr);
    }

    public static String getLoginUserName(Context context){
        return getString(context,LOGIN_USER_NAME);
    }

    public static void setLoginUserName(Context context,String userName){
        putString(context, LOGIN_USER_NAME, userName);
    }

    public static String getLoginUserPassword(Context context){
        return getString(context, LOGIN_USER_PASSWORD);
    }

    public static void setLoginUserPassword(Context context,String userPassWord){
        putString(context, LOGIN_USER_PASSWORD,userPassWord);
    }

    public static String getLoginUserToken(Context context){
        return getString(context, LOGIN_USER_TOKEN);
    }

    public static void setLoginUserToken(Context context,String userToken){
        putString(context, LOGIN_USER_TOKEN,userToken);
    }

    private static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                mFileName, Context.MODE_PRIVATE);
        // false is the default, so every reminder switch reads as off until it is first set.
        return sharedPreferences.getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously and blocks the calling thread until it is done; its
        // boolean result is not checked.
        editor.commit();
    }

    private static int getInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                mFileName, Context.MODE_PRIVATE);
        // -1 marks a key that was never written; a stored -1 reads the same way.
        return sharedPreferences.getInt(key, -1);
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static String getString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                mFileName, Context.MODE_PRIVATE);
        // null marks a missing key, so getLockAccount returns null for an unknown MAC.
        return sharedPreferences.getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                mFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null through the editor removes the key, so a later read gives null again.
        editor.putString(key, value);
        editor.commit();
    }

    public static String getLoginUserIconUrl(Context context){
        return getString(context,LOGIN_USER_ICON_URL);
    }

    /**
     * Pairs with getLoginUserIconUrl under the same key.
     */
    public static void setLoginUserIcon(Context context,String iconUrl){
        putString(context,LOGIN_USER_ICON_URL,iconUrl);
    }

    /**
     * The user info string is stored as given under the key "user".
     */
    public static void setLoginUser(Context context,String userinfo){
        putString(context, LOGIN_USER,userinfo);
    }

    public static void clearToken(Context context){
        // Writes an empty string instead of removing the key, so getLoginUserToken then returns ""
        // rather than null; a check for a cleared token must test for empty.
        setLoginUserToken(context,"");
    }
}
