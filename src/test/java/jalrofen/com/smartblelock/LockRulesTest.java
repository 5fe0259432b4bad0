/*
 * Checks the byte-level rules the lock session depends on: Globals' time, byte-order and account
 * codecs; the 20-byte command SimpleCrypto builds and how open-record broadcasts become
 * Globals.accounts; and how BlueToothConnect routes notification results and forwards lock data as
 * broadcasts. Tests run against AppTestCase's app and a FakeLock registered under a MAC. They wait
 * with waitFor until the asynchronous Bluetooth callbacks have produced the expected broadcasts.
 */
package jalrofen.com.smartblelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalrofen.com.smartblelock.bluetooth.BlueToothConnect;
import jalrofen.com.smartblelock.lock.FakeLock;
import jalrofen.com.smartblelock.service.BaseService;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;
import jalrofen.com.smartblelock.util.SimpleCrypto;

/** The rules the lock session rests on: Globals' codecs, the account block, BlueToothConnect's routing. */
public class LockRulesTest extends AppTestCase {

    @Test
    public void timeCodecsRoundTrip() throws Exception {
        // The expected hex opens with 1e, 14 and 0a (30, 20 and 10, the seconds, minutes and
        // hours) and ends with e807, which read low byte first is 0x07e8 = 2024.
        assertEquals("1e140a0402e807", Globals.getEnCodeTime(Globals.sdf.parse("2024-03-05 10:20:30")));
        assertEquals("2024年3月5日10时20分30秒", Globals.getDeCodeTime("1e140a0402e807"));
        // Decoding accepts upper-case hex and prints fields without zero padding, so 09 seconds
        // comes back as 9.
        assertEquals("2031年12月31日23时59分9秒", Globals.getDeCodeTime(
                Globals.getEnCodeTime(Globals.sdf.parse("2031-12-31 23:59:09")).toUpperCase()));
        // getTime reads little-endian hex seconds since 2000-01-01 00:00:00, so 10000000 is 0x10 =
        // 16 s; getDeviceuserTime and getAddDeviceTime use the same epoch but decimal seconds.
        assertEquals("2000-01-01 00:00:16", Globals.getTime("10000000"));
        assertEquals("2000-01-01 00:01:00", Globals.getDeviceuserTime("60"));
        assertEquals("60", Globals.getAddDeviceTime("2000-01-01 00:01:00"));
        String seconds = Globals.getAddDeviceTime("2025-06-07 08:09:10");
        assertEquals("2025-06-07 08:09:10", Globals.getDeviceuserTime(seconds));
        // The decimal seconds are printed as 8 big-endian hex digits, getString reverses them to
        // little-endian, and getTime must give back the same date.
        assertEquals("2025-06-07 08:09:10", Globals.getTime(Globals.getString(String.format("%08x", Integer.parseInt(seconds)))));
    }

    @Test
    public void accountAndByteOrderCodecs() {
        // getString reverses the order of the two-digit hex bytes, and an empty string stays
        // empty.
        assertEquals("C3B2A1", Globals.getString("A1B2C3"));
        assertEquals("", Globals.getString(""));
        // getAccount decodes ASCII hex and drops the zero padding, so 31 33 38 … gives 13812345671
        // and 41 42 00 gives AB.
        assertEquals("13812345671", Globals.getAccount("3133383132333435363731" + "0000000000"));
        assertEquals("AB", Globals.getAccount("414200"));
        assertEquals("18811112220", Globals.getAccount("3138383131313132323230" + "0000000000"));
    }

    @Test
    public void accountBlockIsDecodedBackFromOpenRecordsOncePerTime() {
        // The service is created first so that it is running when the open-record broadcasts below
        // are sent.
        Robolectric.buildService(BaseService.class).create();
        // The command is 20 bytes: byte 0 is the command code, bytes 1-16 are the encrypted
        // account block (equal to getEnCode of the phone alone), and bytes 17-19 are the password
        // digits as hex 00 12 34.
        byte[] cmd = SimpleCrypto.getEnCode((byte) 0x52, "13812345671", "1234");
        assertEquals(20, cmd.length);
        assertEquals(0x52, cmd[0]);
        assertEquals("001234", HexDump.toHexString(Arrays.copyOfRange(cmd, 17, 20)));
        String block = HexDump.toHexString(Arrays.copyOfRange(cmd, 1, 17));
        assertEquals(HexDump.toHexString(SimpleCrypto.getEnCode("13812345671")), block);
        // An open record is the 16-byte account block followed by a 4-byte little-endian time; the
        // uuid extra is lower case.
        Intent record = new Intent("com.gold.bluedata").putExtra("uuid", Globals.OPEN_RECORD_UUID.toLowerCase())
                .putExtra("data", block + "10000000");
        // The same record sent twice must add only one entry, while the same account with another
        // time (0x3C = 60 s) adds a second.
        app.sendBroadcast(record);
        app.sendBroadcast(record);
        app.sendBroadcast(new Intent(record).putExtra("data", block + "3C000000"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(2, Globals.accounts.size());
        assertEquals("13812345671", Globals.accounts.get(0).getAccount());
        assertEquals("2000-01-01 00:00:16", Globals.accounts.get(0).getTime());
        assertEquals("2000-01-01 00:01:00", Globals.accounts.get(1).getTime());
    }

    @Test
    public void connectionRoutesNotificationAnswersByWhoAndSendsUpperCaseHex() throws Exception {
        String mac = "A4:C1:38:00:00:62";
        FakeLock lock = FakeLock.register(app, new FakeLock("Lock", mac));
        lock.setBattery(0xAB);
        final List<String> got = new ArrayList<>();
        BlueToothConnect c = new BlueToothConnect(app);
        c.setChNotificationListener(new BlueToothConnect.ChNotificationListener() {
            public void notificationSuccess(int type) {
                got.add("ch ok " + type);
            }

            public void notificationError(int type) {
                got.add("ch error " + type);
            }
        });
        c.setNotificationListener(new BlueToothConnect.NotificationListener() {
            public void notificationSuccess(int type) {
                got.add("main ok " + type);
            }

            public void notificationError(int type) {
                got.add("main error " + type);
            }
        });
        // Records every broadcast the connection sends as action, data and uuid, so the ordered
        // list can be compared at the end.
        IntentFilter filter = new IntentFilter("com.gold.bluedata");
        filter.addAction("READ_LOCK_DATA");
        filter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                got.add(i.getAction() + " " + i.getStringExtra("data") + " " + i.getStringExtra("uuid"));
            }
        }, filter);
        // Writing before any connection must fail.
        assertFalse(c.writeCharacteristic(Globals.SERVICE_UUID, Globals.ACCOUNT_WRITE_UUID, new byte[1]));
        c.ConnectToDevice(mac);
        // The services-discovered broadcast carries no data or uuid, hence the two nulls.
        waitFor("services", () -> got.contains("ACTION_GATT_SERVICES_DISCOVERED null null"));
        assertTrue(c.isConnect());
        got.clear();
        // The last argument picks the listener: 1 goes to the ch listener and 2 to the main one,
        // each called with the type passed before it, which gives ch ok 1 and main ok 5 below.
        c.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.CMD_RESPONSE_UUID, true, 1, 1);
        waitFor("who 1", () -> got.size() == 1);
        c.setCharacteristicNotification(Globals.POWER_SERVICE_UUID, Globals.POWER_WRITE_UUID, true, 5, 2);
        waitFor("who 2", () -> got.size() == 2);
        // The lock's reset key makes it notify F5 on the response characteristic, which is
        // forwarded as a com.gold.bluedata broadcast with the lower-case uuid.
        lock.pressReset();
        waitFor("reset key", () -> got.size() == 3);
        // Reading the power characteristic forwards the battery byte as upper-case hex, 0xAB
        // giving AB, in a READ_LOCK_DATA broadcast.
        c.readCharacteristic(Globals.POWER_SERVICE_UUID, Globals.POWER_WRITE_UUID);
        waitFor("battery", () -> got.size() == 4);
        assertEquals(Arrays.asList("ch ok 1", "main ok 5",
                "com.gold.bluedata F5 " + Globals.CMD_RESPONSE_UUID.toLowerCase(),
                "READ_LOCK_DATA AB " + Globals.POWER_WRITE_UUID.toLowerCase()), got);
    }
}
