/*
 * Fixed values shared across the app. They cover the database name and log tag, chat login and
 * room settings, the page size, handler message codes for the switch-lock outcome, and the GATT
 * service and characteristic UUIDs used to talk to the lock and read its battery.
 */
package jalrofen.com.smartblelock.util;

import java.util.UUID;

public class Constants {
    public final static String DB_NAME = "BluetoothDatabase";
    public final static String LOG_TAG = "bluetoothlock";

    public static final String CHAT_LOGIN_USER = "13800000000";
    public static final String CHAT_LOGIN_PWD  = "YOUR_CHAT_PASSWORD";

    public final static String CHAT_ROOM_ID    = "176787858437177796";

    public static final int PAGE_SIZE          = 20;

    /**
     * Message codes for the switch-lock result; they must stay distinct so each outcome can be
     * told apart by value alone.
     */
    public static final int HANDLER_SWITCH_LOCK_CONNECT_FAILURE = 1;
    public static final int HANDLER_SWITCH_LOCK_FAILURE = 2;
    public static final int HANDLER_SWITCH_LOCK_SUCCESS = 3;

    public static final UUID TEMP_UUID             = UUID.fromString("28286a80-137b-11e4-bbe8-0002a5d5c51b");

    /**
     * Each lock UUID puts a 16-bit value into the standard Bluetooth base UUID; the service uses
     * FF50 and its characteristics count up from FF51.
     */
    public static final UUID UUID_BLUETOOTH_LOCK  = UUID.fromString("0000FF50-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_LOCK_STATUS    = UUID.fromString("0000FF51-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_USERNAME       = UUID.fromString("0000FF52-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_PASSWORD       = UUID.fromString("0000FF53-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SWITCH_LOCK = UUID.fromString("0000FF54-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_AES            = UUID.fromString("0000FF55-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_LOGIN_STATUS   = UUID.fromString("0000FF56-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_TIME_SYNC       = UUID.fromString("0000FF57-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SWITCH_LOCK_RESPONSE = UUID.fromString("0000FF58-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_AUTH_PERIOD    = UUID.fromString("0000FF59-0000-1000-8000-00805f9b34fb");


    //蓝牙电量
    public static final UUID UUID_BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180F and 0x2A19 are the standard Bluetooth SIG Battery Service and Battery Level
     * characteristic; Globals holds the same values as strings.
     */
    public static final UUID UUID_POWER = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
}
