/*
 * Process-wide static state and helpers for the lock app: the Bluetooth manager and adapter,
 * connection maps and a list, a shared executor and timer, characteristic UUID strings, fixed
 * command frames and command codes. Conversion helpers turn the lock's hex payloads into text and
 * back, with getString reversing byte order. getTime, getDeviceuserTime and getAddDeviceTime count
 * seconds from 2000-01-01 00:00:00 in the default time zone, while getEnCodeTime and getDeCodeTime
 * pack and unpack date fields. init(Context) assigns toastor, stringUrlUtil and toothConnect, so
 * call it before those fields are read.
 */
package jalrofen.com.smartblelock.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jalrofen.com.smartblelock.bean.LockDevice;
import jalrofen.com.smartblelock.bluetooth.BlueToothConnect;
import jalrofen.com.smartblelock.models.Account;
import jalrofen.com.smartblelock.service.BaseService;
import jalrofen.com.smartblelock.url.StringUrlUtil;

public class Globals {
    public static Toastor toastor;

    public static BluetoothManager mBluetoothManager;

    public static BluetoothAdapter mBluetoothAdapter;

    /**
     * A cached pool creates threads on demand and reuses idle ones, so tasks submitted here run
     * concurrently with no fixed thread limit.
     */
    public static Executor executor = Executors.newCachedThreadPool();

    public static StringUrlUtil stringUrlUtil;

    /**
     * Signature permission (declared in the manifest) that the app's own receivers ask of a sender
     * below API 33, where RECEIVER_NOT_EXPORTED does not exist; only this app holds it.
     */
    public static final String BROADCAST_PERMISSION = "jalrofen.com.smartblelock.permission.BROADCAST";

    public static BlueToothConnect toothConnect;

    public static Map<String,BlueToothConnect> blueMap = new HashMap<String,BlueToothConnect>();

    public static Map<String,BlueToothConnect> conMaps = new HashMap<String,BlueToothConnect>();

    public static List<BlueToothConnect> bts = new ArrayList<BlueToothConnect>();

    public static Timer timer = new Timer();

    public static BaseService baseService;

    public static String pwd;

    public static int CMD_TYPE;

    public static int CON_TYPE;

    public static String INS_TYPE;

    public static LockDevice device;

    //需要连接的mac
    public static String con_mac;

    /**
     * These strings repeat the UUIDs in Constants (FF50 to FF59 and the battery pair); a change to
     * one copy must also be made in the other.
     */
    public static String SERVICE_UUID = "0000FF50-0000-1000-8000-00805f9b34fb";

    //主副锁通知UUID
    public static String CHART_UUID = "0000FF51-0000-1000-8000-00805f9b34fb";

    //主锁响应UUID
    public static String CMD_RESPONSE_UUID = "0000FF58-0000-1000-8000-00805f9b34fb";

    public static String LOGIN_NOTIFY_UUID = "0000FF56-0000-1000-8000-00805f9b34fb";

    //动作命令UUID
    public static String CMD_WRITE_UUID = "0000FF54-0000-1000-8000-00805f9b34fb";

    //账户命令UUID
    public static String ACCOUNT_WRITE_UUID = "0000FF52-0000-1000-8000-00805f9b34fb";

    //密码命令UUID
    public static String PWD_WRITE_UUID = "0000FF53-0000-1000-8000-00805f9b34fb";

    //同步时间UUID
    public static String TIME_SAME_UUID  = "0000FF57-0000-1000-8000-00805f9b34fb";

    public static String TO_MASTER_UUID = "0000FF59-0000-1000-8000-00805f9b34fb";

    public static String OPEN_RECORD_UUID = "0000FF5A-0000-1000-8000-00805f9b34fb";

    //本地动作指纹个数
    public static String FINGER_NUMBER_UUID = "0000FF5B-0000-1000-8000-00805f9b34fb";

    //电量
    public static String POWER_SERVICE_UUID = "0000180F-0000-1000-8000-00805f9b34fb";

    public static String POWER_WRITE_UUID = "00002A19-0000-1000-8000-00805f9b34fb";

    //开始搜索手机
    public static byte[] START_FIND_DEVICE = new byte[]{(byte)0xaa,(byte)0x0a,(byte)0x01,(byte)0xa1};

    //停止搜索手机
    public static byte[] STOP_FIND_DEVICE = new byte[]{(byte)0xaa,(byte)0x0a,(byte)0x00,(byte)0xa0};

    //设置振动

    public static byte[] OPEN_PHONE = new byte[]{(byte)0xaa,(byte)0x0b,(byte)0x01,(byte)0xa0};//打开震动

    public static byte[] CLOSE_PHONE = new byte[]{(byte)0xaa,(byte)0x0b,(byte)0x00,(byte)0xa1};//关闭震动

    public static byte[] QQ_CMD = new byte[]{(byte)0xaa,(byte)0x0b,(byte)0x02,(byte)0xa3};//QQ提醒

    public static byte[] WEI_XIN_CMD = new byte[]{(byte)0xaa,(byte)0x0b,(byte)0x03,(byte)0xa2};//微信提醒

    public static byte[] SMS_CMD = new byte[]{(byte)0xaa,(byte)0x0b,(byte)0x04,(byte)0xa5};//短信提醒

    public static byte[] first_count =   new byte[]{(byte) 0x51,(byte) 0xb1,(byte) 0x64,(byte) 0x94,(byte) 0x80,(byte) 0x9f,(byte) 0x5e,(byte) 0x06,(byte) 0x3f,(byte) 0x6f,
            (byte) 0xea,(byte) 0x5e,(byte) 0x8f,(byte) 0x88,(byte) 0x31,(byte) 0x5e,(byte) 0x2f,(byte) 0x75,(byte) 0x91,(byte) 0xe7};

    /**
     * Reads a signed Java byte as unsigned, in the range 0 to 255; for example (byte)0xF0 is -16,
     * and adding 256 gives 240.
     */
    public static int ExByte2Int(byte d) {
        int i = d;
        if (i < 0)
            i += 256;
        return i;
    }

    // 按两个字符一组倒序拼接（字节序反转）
    public static String getString(String msg){
        StringBuffer buffer = new StringBuffer();
        // Walks back from the end two characters at a time, so "A1B2C3" becomes "C3B2A1"; with an
        // odd length the first character is dropped, because the loop stops once fewer than two
        // remain.
        for (int i = msg.length();i >= 2;i-=2){
            buffer = buffer.append(msg.substring(i - 2,i));
        }
        return buffer.toString();
    }

    // 去掉末尾的0后按十六进制逐字节转成字符
    public static String getAccount(String number){
        // Example: in "414200" the last non-'0' is at index 3, so "4142" is kept and decoded to
        // "AB".
        int i = 0;int k = 0;
        // k ends as the index of the last character that is not '0', and (k+2)/2*2 rounds the cut
        // up to a whole pair. With all zeros k stays 0, so one pair is kept and decodes to the
        // character with code 0; an empty string makes substring(0,2) throw.
        for (i = 0;i < number.length();i++){
            if (!(number.substring(i,(i+1)).equals("0")))
                k = i;
        }
        String s = number.substring(0,(k+2)/2*2);
        StringBuffer buffer = new StringBuffer();
        for (i = 0;i < s.length();i+=2){
            // Each pair is parsed as hex and cast straight to a char, so each byte becomes one
            // char with the same code.
            buffer = buffer.append((char) Integer.parseInt(s.substring(i,i+2),16));
        }
        return buffer.toString();
    }

    // 以2000-01-01 00:00:00为起点的秒数（小端十六进制）转成时间
    public static String getTime(String time){
        // Example: "3C000000" is reversed to "0000003C", which is 60 seconds and gives "2000-01-01
        // 00:01:00". parseInt with radix 16 throws for values above 7FFFFFFF.
        String string = getString(time);
        String s = null;
        Date date = null;
        try {
            // The literal matches sdf's pattern, so the parse succeeds and date is set before it
            // is used.
            date = sdf.parse("2000-01-01 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date d = new Date((date.getTime()/1000 + Integer.parseInt(string,16)) * 1000);
        s = sdf.format(d);
        return s;
    }

    public static String getDeviceuserTime (String time) {
        String s = null;
        Date date = null;
        try {
            date = sdf.parse("2000-01-01 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Here time is decimal seconds since the base; for example "3600" gives "2000-01-01
        // 01:00:00".
        Date d = new Date((date.getTime()/1000 + Integer.parseInt(time)) * 1000);
        s = sdf.format(d);
        return s;
    }

    /**
     * Inverse of getDeviceuserTime: returns the whole seconds from the base to a "yyyy-MM-dd
     * HH:mm:ss" string as decimal text, so "2000-01-02 00:00:00" gives "86400".
     */
    public static String getAddDeviceTime (String time) {
        Date date = null;
        Date date2 = null;
        try {
            date = sdf.parse("2000-01-01 00:00:00");
            // If time does not match the pattern, date2 stays null after the stack trace and the
            // subtraction below throws NullPointerException.
            date2 = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long lastTime = date2.getTime()/1000 - date.getTime()/1000 ;
        return String.valueOf(lastTime);
    }

    // 年月日时分秒转成十六进制，月和日从0开始，最后反转字节序
    public static String getEnCodeTime (Date date) {
        // This local sdf hides the static one; the dashes let split yield six fields in the order
        // year, month, day, hour, minute, second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String[] times = sdf.format(date).split("-");
        StringBuffer buffer = new StringBuffer();
        for (int i =0 ;i < times.length;i++){
            String msg;
            if (i == 1|| i == 2){
                msg = Integer.toHexString(Integer.parseInt(times[i]) - 1);
            }else {
                msg = Integer.toHexString(Integer.parseInt(times[i]));
            }
            // Pads odd-length hex to whole bytes: the year 2024 is 7e8 and becomes 07e8, and
            // single-digit fields get one leading zero.
            if (msg.length() == 3 || msg.length() == 1){
                buffer = buffer.append("0" + msg);
            }else {
                buffer = buffer.append(msg);
            }
        }
        // Example for 2024-03-05 10:20:30: the fields give "07e802040a141e", and reversing the
        // byte pairs returns "1e140a0402e807".
        return getString(buffer.toString());
    }

    public static String getDeCodeTime (String time){
        // Undoes getEnCodeTime: reversing "1e140a0402e807" restores "07e802040a141e", which reads
        // as year 0x07e8 = 2024, month 2+1 = 3, day 4+1 = 5, and so on; at least 14 hex characters
        // are needed.
        String times = getString(time);
        StringBuffer buffer = new StringBuffer();
        int year = Integer.parseInt(times.substring(0,4),16);
        int month = Integer.parseInt(times.substring(4,6),16) + 1;
        int day = Integer.parseInt(times.substring(6,8),16) + 1;
        int hour = Integer.parseInt(times.substring(8,10),16);
        int minute = Integer.parseInt(times.substring(10,12),16);
        int second = Integer.parseInt(times.substring(12,14),16);
        return buffer.append(year + "年" +month+"月"+day+"日"+hour+"时"+minute+"分"+second+"秒").toString();
    }




    public static ArrayList<LockDevice> dlist = new ArrayList<>();

    public static int MASTER = 0x01;

    public static int SLAVE = 0x00;

    public static int LOGIN_CMD = 0x51;

    public static int UPDATE_PWD_CMD = 0x52;

    public static int LOCAL_USER_CMD = 0x53;

    public static int DELETE_USER_CMD = 0x54;

    public static int OPEN_LOCK_CMD = 0x55;

    public static int RESET_LOCK_CMD = 0xf5;

    public static int REGISTER_FINGER_CMD = 0x56;

    public static int DELETE_FINGER_CMD = 0x57;

    public static int DISTANCE_USER_CMD = 0x58;

    public static int READ_OPENCODE_CMD = 0x59;

    public static int TIME_SAME_STEP = 0x69;

    public static int UPDATE_MANAGER = 0x70;

    public static int DELETE_USER = 0x71;

    public static int LOCAL_ADD_USER = 0x75;


    public static String[] getStringArray(Object ... args){
        // data is created inside the loop, so a call with no arguments returns null rather than an
        // empty array; each value goes through String.valueOf, so a null element becomes "null".
        String[] data = null;
        int i = 0;
        for (Object o:args){
            if (data == null){
                data = new String[args.length];
            }
            data[i++] = String.valueOf(o);
        }
        return data;
    }

    public static byte[] getMatchData(String mac){
        // mac must be twelve hex digits with no separators, and each two-digit slice becomes one
        // of the six middle bytes of this 11-byte frame. A colon-separated address would give a
        // slice such as ":B", and parseInt would throw NumberFormatException.
        byte[] msg = new byte[]{(byte)0x24,(byte)0x20,(byte)0X06,(byte)Integer.parseInt((mac.substring(0,2)),16),(byte)Integer.parseInt((mac.substring(2,4)),16)
        ,(byte)Integer.parseInt((mac.substring(4,6)),16),(byte)Integer.parseInt((mac.substring(6,8)),16),(byte)Integer.parseInt((mac.substring(8,10)),16),(byte)Integer.parseInt((mac.substring(10,12)),16)
        ,(byte)0x26,(byte)0x0d};

        return msg;
    }

    public static byte[] getConnectData(String mac) {
        // Same layout as getMatchData; only the second and tenth bytes differ.
        byte[] msg = new byte[]{(byte)0x24,(byte)0x30,(byte)0X06,(byte)Integer.parseInt((mac.substring(0,2)),16),(byte)Integer.parseInt((mac.substring(2,4)),16)
                ,(byte)Integer.parseInt((mac.substring(4,6)),16),(byte)Integer.parseInt((mac.substring(6,8)),16),(byte)Integer.parseInt((mac.substring(8,10)),16),(byte)Integer.parseInt((mac.substring(10,12)),16)
                ,(byte)0x36,(byte)0x0d};
        return msg;
    }

    /**
     * Shared by getTime, getDeviceuserTime and getAddDeviceTime. It uses the default time zone, so
     * the 2000-01-01 base is local midnight and the results shift with the zone.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public synchronized static void init(Context context){
        Log.i("初始化工具类=====","");
        // Synchronized on the class so two concurrent calls cannot both see toothConnect as null
        // and build two. toothConnect is created only on the first call, while stringUrlUtil and
        // toastor are replaced and enableBluetooth(true) runs on every call.
        if (toothConnect == null)
            toothConnect = new BlueToothConnect(context);
        stringUrlUtil = new StringUrlUtil(context);
        toothConnect.enableBluetooth(true);
        toastor = new Toastor(context);
    }

    public static List<Account> accounts = new ArrayList<>();
}
