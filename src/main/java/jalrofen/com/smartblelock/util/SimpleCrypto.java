package jalrofen.com.smartblelock.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lock's account protocol: a 16-byte account block is AES/ECB (key PASSWORD) of the
 * account's ASCII, zero-padded to 16 bytes. A 20-byte command is cmd + block + 3 password bytes.
 */
public class SimpleCrypto {
    public static final String PASSWORD = "JalrofenBleLock1";

    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] getEnCode(String account) {
        try {
            byte[] plain = Arrays.copyOf(account.getBytes(StandardCharsets.US_ASCII), 16);
            return aes(Cipher.ENCRYPT_MODE, plain, PASSWORD.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Password rule: the decimal pwd, left-padded with '0' to 6 digits (last 6 kept), as 3 BCD
    // bytes: "1234" -> 00 12 34.
    public static byte[] getEnCode(byte cmd, String account, String pwd) {
        byte[] out = new byte[20];
        out[0] = cmd;
        System.arraycopy(getEnCode(account), 0, out, 1, 16);
        String digits = "000000" + pwd;
        System.arraycopy(HexDump.hexStringToByteArray(digits.substring(digits.length() - 6)), 0, out, 17, 3);
        return out;
    }
}
