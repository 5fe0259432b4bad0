package jalrofen.com.smartblelock.util;

public class RegexUtils {
    public static boolean isMobilePhoneNumber(String phone) {
        return HexDump.isMobileNO(phone);
    }
}
