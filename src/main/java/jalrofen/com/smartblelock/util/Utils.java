/*
 * Small static helpers: null and emptiness tests for objects, text and collections, a text
 * comparison, turning an AMap location result into an address string, and a check on the GPS
 * provider.
 */
package jalrofen.com.smartblelock.util;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;

import java.util.Collection;

public class Utils {

    public static boolean isNull(Object obj){
        return obj == null;
    }

    public static boolean isNotNull(Object obj){
        return !isNull(obj);
    }

    public static boolean isEmpty(CharSequence str){
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str){
        return !isEmpty(str);
    }

    public static boolean isEmpty(Collection<?> collection){
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection){
        return !isEmpty(collection);
    }

    public static boolean equals(Object text1,Object text2){
        // If either argument is null the result is false, even when both are null; otherwise their
        // toString results are compared, so equals(12, "12") is true.
        return text1 == null || text2 == null ? false : TextUtils.equals(text1.toString(),text2.toString());
    }

    public synchronized static String getLocationStr(AMapLocation loc) {
        if (null == loc) {
            return null;
        }
        Log.e("map", "返回码：" + loc.getErrorCode());
        Log.e("map", "错误信息：" + loc.getErrorInfo());
        Log.e("map", "ss:" + loc.getLocationDetail());
        StringBuffer sb = new StringBuffer();
        // Error code 0 counts as success here, so the address is returned; any other code returns
        // the fixed failure text after the three log lines.
        if (loc.getErrorCode() == 0) {
            sb.append(loc.getAddress());
        } else {
            sb.append("定位失败");
        }
        return sb.toString();
    }

    public static final boolean isOpen(final Context context)
    {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device that has only the network provider enabled
        // still returns false.
        final boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }
}
