// Stand-in for the BLE smart door lock (a device, not rebuilt). Under Robolectric's Bluetooth
// shadows it is found by LE scans, accepts the app's GATT connection, offers the lock's services
// (FF50 with FF51..FF5B, 180F with 2A19) and answers writes, reads and notification requests on
// the main looper, as the app expects of the lock.
package jalrofen.com.smartblelock.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class FakeLock {
    private final String name;
    private final String mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattCharacteristic> all = new ArrayList<>();
    private final BluetoothGattService lock = service(0xFF50, 0xFF51, 0xFF52, 0xFF53, 0xFF54, 0xFF55, 0xFF56,
            0xFF57, 0xFF58, 0xFF59, 0xFF5A, 0xFF5B);
    private final BluetoothGattService power = service(0x180F, 0x2A19);
    private final Set<Integer> notifying = new HashSet<>();
    private final TreeSet<Integer> fingers = new TreeSet<>();
    private final List<String> writes = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private byte[] block;
    private byte[] clock;
    private long openedAt;
    private int battery = 0x50;
    private boolean deleting;
    private boolean inRange = true;

    public FakeLock(String name, String mac) {
        this.name = name;
        this.mac = mac;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // the app's clock format: second, minute, hour, day-1, month-1, year (little-endian)
        clock = new byte[]{(byte) now.get(Calendar.SECOND), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) (now.get(Calendar.DAY_OF_MONTH) - 1),
                (byte) now.get(Calendar.MONTH), (byte) year, (byte) (year >> 8)};
    }

    /** Makes the lock reachable through the default adapter: found by LE scans, answering connectGatt to its mac. */
    public static FakeLock register(Context context, FakeLock lock) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(lock.mac);
        shadowOf(device).setName(lock.name);
        shadowOf(device).setGattConnectionInterceptor(lock::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return lock;
    }

    public void setBattery(int level) {
        battery = level;
    }

    /** The reset key on the lock. */
    public void pressReset() {
        send(0xFF58, (byte) 0xF5);
    }

    public void closeLock() {
        send(0xFF51, (byte) 0x50);
    }

    /** Out of range the lock drops its link and connections to it fail. */
    public void setInRange(boolean in) {
        inRange = in;
        BluetoothGatt g = gatt;
        if (!in && g != null) {
            handler.post(() -> shadowOf(g).notifyDisconnection(mac));
        }
    }

    /** The last 16-byte account block written on FF52 or FF53 (null after a reset). */
    public byte[] getBlock() {
        return block;
    }

    /** Every write received, as "FF54:56" (characteristic:value in hex). */
    public List<String> getWrites() {
        return writes;
    }

    private static UUID uuid(int id) {
        return new UUID(((long) id << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    private static int id(UUID uuid) {
        return (int) (uuid.getMostSignificantBits() >>> 32);
    }

    private BluetoothGattService service(int id, int... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int c : characteristics) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            ch.setValue(new byte[1]); // the shadow passes no read of a null value on
            s.addCharacteristic(ch);
            all.add(ch);
        }
        return s;
    }

    // A new GATT client: the app's callback is wrapped so that the lock sees what the app sends.
    private void connected(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        BluetoothGattCallback cb = s.getGattCallback();
        if (!inRange) {
            handler.post(() -> cb.onConnectionStateChange(g, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        gatt = g;
        app = cb;
        notifying.clear();
        deleting = false;
        s.addDiscoverableService(lock);
        s.addDiscoverableService(power);
        for (BluetoothGattCharacteristic c : all) {
            s.allowCharacteristicNotification(c);
        }
        s.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                handler.post(() -> cb.onConnectionStateChange(g, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                handler.post(() -> cb.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] v = c.getValue().clone();
                handler.post(() -> {
                    cb.onCharacteristicWrite(g, c, status);
                    written(id(c.getUuid()), v);
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
                handler.post(() -> {
                    byte[] answer = read(c);
                    c.setValue(answer);
                    cb.onCharacteristicRead(g, c, answer, status);
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                handler.post(() -> {
                    cb.onDescriptorWrite(g, d, status);
                    subscribed(id(d.getCharacteristic().getUuid()), on);
                });
            }
        });
        handler.post(() -> s.notifyConnection(mac));
    }

    private void subscribed(int id, boolean on) {
        if (!on) {
            notifying.remove(id);
            return;
        }
        notifying.add(id);
        if (id == 0xFF5A && block != null) {
            Calendar epoch = Calendar.getInstance();
            epoch.clear();
            epoch.set(2000, Calendar.JANUARY, 1);
            long seconds = (openedAt - epoch.getTimeInMillis()) / 1000;
            byte[] record = Arrays.copyOf(block, 20);
            for (int i = 0; i < 4; i++) {
                record[16 + i] = (byte) (seconds >> (8 * i));
            }
            send(0xFF5A, record);
        }
    }

    private void written(int id, byte[] v) {
        StringBuilder hex = new StringBuilder(String.format("%04X:", id));
        for (byte b : v) {
            hex.append(String.format("%02X", b));
        }
        writes.add(hex.toString());
        if (id == 0xFF52 || id == 0xFF53) {
            block = v.length == 16 ? v : Arrays.copyOfRange(v, 1, 17);
        }
        switch (id) {
            case 0xFF52: // account: log-in, and the lock opens
                openedAt = System.currentTimeMillis();
                send(0xFF56, (byte) 0x51);
                send(0xFF51, (byte) 0x51);
                break;
            case 0xFF53:
                send(0xFF58, (byte) 0x51);
                break;
            case 0xFF54:
                command(v[0] & 0xff);
                break;
            case 0xFF57:
                clock = v;
                break;
            case 0xFF5B:
                if (deleting) {
                    deleting = false;
                    for (byte b : v) {
                        fingers.remove(b & 0xff);
                    }
                    send(0xFF58, (byte) 0x51);
                }
                break;
        }
    }

    private void command(int c) {
        if (c == 0x57) { // delete finger: the number follows on FF5B
            deleting = true;
            return;
        }
        if (c == 0x56) {
            int n = 1;
            while (fingers.contains(n)) {
                n++;
            }
            fingers.add(n);
        } else if (c == 0x5F || c == 0xF5) {
            fingers.clear();
            block = null;
        }
        send(0xFF58, (byte) 0x51);
    }

    private byte[] read(BluetoothGattCharacteristic c) {
        switch (id(c.getUuid())) {
            case 0x2A19:
                return new byte[]{(byte) battery};
            case 0xFF57:
                return clock.clone();
            case 0xFF5B: // one byte per finger number, "00" when none
                byte[] f = new byte[Math.max(1, fingers.size())];
                int i = 0;
                for (int n : fingers) {
                    f[i++] = (byte) n;
                }
                return f;
            default:
                return c.getValue();
        }
    }

    private void send(int id, byte... value) {
        handler.post(() -> {
            if (gatt == null || !shadowOf(gatt).isConnected() || !notifying.contains(id)) {
                return;
            }
            for (BluetoothGattCharacteristic c : all) {
                if (id(c.getUuid()) == id) {
                    c.setValue(value);
                    app.onCharacteristicChanged(gatt, c, value);
                }
            }
        });
    }
}
