/*
 * Scans for BLE devices, holds at most one GATT connection, reads and writes characteristics, and
 * turns notification subscriptions into listener callbacks. During a scan, results fill a map
 * keyed by address until a delayed runnable stops the scan and broadcasts ACTION_SCAN_FINISHED.
 * ConnectToDevice first closes any earlier link. Connection changes are moved to the main thread,
 * where callbacks from an old GATT object are dropped, and a new connection starts service
 * discovery. Reads, notifications and discovered services are re-broadcast from the main thread
 * with hex data, while descriptor-write answers are matched to pending requests by characteristic
 * UUID and handed to one of two listeners.
 */
package jalrofen.com.smartblelock.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jalrofen.com.smartblelock.util.HexDump;

/**
 * BLE link to one lock. GATT callbacks arrive on binder threads: they are handled on the main
 * thread and passed on as broadcasts, or to the notification listeners.
 */
public class BlueToothConnect {
    /**
     * Standard Client Characteristic Configuration descriptor; writing it tells the peer to start
     * or stop sending notifications.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by MAC address, so a device seen again replaces its entry but keeps its first-seen
     * position; the list comes out without duplicates and in discovery order.
     */
    private Map<String, BluetoothDevice> devices = new LinkedHashMap<>();
    // characteristic -> {type, who} of the notification request that waits for its descriptor write
    private Map<UUID, int[]> pending = new HashMap<>();
    /**
     * Null whenever there is no link; close nulls it before disconnecting, so later callbacks from
     * the old object fail the g != gatt test.
     */
    private BluetoothGatt gatt;
    /**
     * Set to true only on the main thread when STATE_CONNECTED arrives, and cleared by close;
     * while it is false, characteristic() returns null.
     */
    private boolean connected;
    /**
     * Still holds the last requested address after close.
     */
    private String con_mac;
    private NotificationListener notificationListener;
    private ChNotificationListener chNotificationListener;

    public interface NotificationListener {
        void notificationSuccess(int type);

        void notificationError(int type);
    }

    public interface ChNotificationListener {
        void notificationSuccess(int type);

        void notificationError(int type);
    }

    public BlueToothConnect(Context context) {
        // Only the application context is kept, so this object holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public void setChNotificationListener(ChNotificationListener listener) {
        chNotificationListener = listener;
    }

    public void enableBluetooth(boolean on) {
        // The adapter is switched only when its state differs from the request; enable and disable
        // start the change and return before it is done.
        if (on && !adapter.isEnabled()) {
            adapter.enable();
        } else if (!on && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Runs for each advertisement received, so the same device updates one entry again and
            // again.
            devices.put(result.getDevice().getAddress(), result.getDevice());
        }
    };

    private Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            context.sendBroadcast(new Intent("ACTION_SCAN_FINISHED"));
        }
    };

    public void scanLeDevice(boolean enable, long ms) {
        // Any pending end and any running scan are stopped first, so a repeated call restarts the
        // timer rather than adding a second one. A call with enable false only stops, with no
        // broadcast. Example: scanLeDevice(true, 10000) clears the list, scans and broadcasts
        // ACTION_SCAN_FINISHED after 10 s.
        handler.removeCallbacks(scanEnd);
        stopScan();
        if (enable) {
            devices.clear();
            // With the adapter off no scan starts, but the end runnable is still posted, so the
            // finish broadcast comes after ms with an empty list.
            if (adapter.isEnabled()) {
                adapter.getBluetoothLeScanner().startScan(scanCallback);
            }
            handler.postDelayed(scanEnd, ms);
        }
    }

    private void stopScan() {
        // getBluetoothLeScanner returns null while Bluetooth is off, so the stop call is made only
        // when the adapter is enabled.
        if (adapter.isEnabled()) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
    }

    public List<BluetoothDevice> getScanLeDevice() {
        // Returns a copy, so callers cannot change the scan map through it.
        return new ArrayList<>(devices.values());
    }

    public void ConnectToDevice(String mac) {
        // The earlier link is closed first so only one GATT object is live. autoConnect false
        // makes a single direct attempt, and TRANSPORT_LE forces an LE link. The outcome arrives
        // later through connectionChanged unless connectGatt returns null at once.
        close();
        con_mac = mac;
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            context.sendBroadcast(new Intent("ACTION_GATT_NOT_CONNECT"));
        }
    }

    public String getCon_mac() {
        return con_mac;
    }

    public boolean isConnect() {
        return connected;
    }

    public void close() {
        connected = false;
        if (gatt != null) {
            // The field is cleared before disconnect and close, so any state callback already on
            // its way sees a different object and is ignored. A second call only clears connected.
            BluetoothGatt g = gatt;
            gatt = null;
            g.disconnect();
            g.close();
        }
    }

    private BluetoothGattCharacteristic characteristic(String service, String ch) {
        // Returns null when the link is down, or when the service or the characteristic is
        // missing. UUID.fromString throws IllegalArgumentException for badly formed UUID text.
        BluetoothGatt g = gatt;
        if (!connected || g == null) {
            return null;
        }
        BluetoothGattService s = g.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(ch));
    }

    public boolean writeCharacteristic(String service, String ch, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(service, ch);
        // False means nothing was queued; true is only the result of queuing the write, and this
        // class broadcasts nothing when the write completes.
        if (c == null) {
            return false;
        }
        c.setValue(value);
        return gatt.writeCharacteristic(c);
    }

    public boolean writeCharacteristic(String service, String ch, String hex) {
        // The hex text is turned into bytes by HexDump and then takes the same path as the byte
        // form.
        return writeCharacteristic(service, ch, HexDump.hexStringToByteArray(hex));
    }

    public void readCharacteristic(String service, String ch) {
        BluetoothGattCharacteristic c = characteristic(service, ch);
        // A successful read comes back as a READ_LOCK_DATA broadcast; failed reads and a missing
        // characteristic give no answer at all.
        if (c != null) {
            gatt.readCharacteristic(c);
        }
    }

    /** who: 1 answers to the ChNotificationListener, 2 to the NotificationListener. */
    public void setCharacteristicNotification(String service, String ch, boolean on, int type, int who) {
        // When the characteristic or its CCC descriptor is missing, nothing is sent and no
        // listener is ever called.
        BluetoothGattCharacteristic c = characteristic(service, ch);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCC);
        if (d == null) {
            return;
        }
        // Local delivery is switched first, then the descriptor is written so the lock itself
        // starts or stops sending.
        gatt.setCharacteristicNotification(c, on);
        d.setValue(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The request is registered before the write so the answer can be matched. A second
        // request on the same characteristic before the first answer overwrites the entry, so only
        // one callback fires.
        pending.put(c.getUuid(), new int[]{type, who});
        gatt.writeDescriptor(d);
    }

    private void send(final Intent intent) {
        // Broadcasts go out from the main thread in the order the callbacks posted them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    private static Intent data(String action, BluetoothGattCharacteristic c) {
        // Extras: "data" holds the characteristic value as hex text and "uuid" holds the
        // characteristic UUID.
        return new Intent(action).putExtra("data", HexDump.toHexString(c.getValue())).putExtra("uuid", c.getUuid().toString());
    }

    private BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            // Posted because connectionChanged reads and changes gatt and connected, which are
            // otherwise touched on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectionChanged(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A failed discovery broadcasts nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                send(new Intent("ACTION_GATT_SERVICES_DISCOVERED").putExtra("address", g.getDevice().getAddress()));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                send(data("READ_LOCK_DATA", c));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Notifications also carry the device address, unlike read results.
            send(data("com.gold.bluedata", c).putExtra("address", g.getDevice().getAddress()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the UUID and a success flag go to the main thread; notificationAnswered
                    // looks up who asked.
                    notificationAnswered(d.getCharacteristic().getUuid(), status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    };

    private void connectionChanged(BluetoothGatt g, int status, int newState) {
        // Callbacks from a GATT object that close has already dropped are ignored.
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            context.sendBroadcast(new Intent("ACTION_GATT_CONNECTED"));
            // The connect broadcast goes out before discovery; its result comes later as
            // ACTION_GATT_SERVICES_DISCOVERED.
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Cases: a link that had been up sends ACTION_GATT_DISCONNECTED; an attempt that never
            // connected and failed with a non-success status sends ACTION_GATT_NOT_CONNECT; a
            // never-connected disconnect with GATT_SUCCESS sends nothing.
            boolean was = connected;
            close();
            if (was) {
                context.sendBroadcast(new Intent("ACTION_GATT_DISCONNECTED"));
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                context.sendBroadcast(new Intent("ACTION_GATT_NOT_CONNECT"));
            }
        }
    }

    private void notificationAnswered(UUID ch, boolean ok) {
        // The entry is removed so each request is answered once. An unknown UUID, a who other than
        // 1 or 2, or a missing listener ends with no callback. Example: {5, 2} answered with
        // success calls notificationListener.notificationSuccess(5).
        int[] request = pending.remove(ch);
        if (request == null) {
            return;
        }
        if (request[1] == 1 && chNotificationListener != null) {
            if (ok) {
                chNotificationListener.notificationSuccess(request[0]);
            } else {
                chNotificationListener.notificationError(request[0]);
            }
        } else if (request[1] == 2 && notificationListener != null) {
            if (ok) {
                notificationListener.notificationSuccess(request[0]);
            } else {
                notificationListener.notificationError(request[0]);
            }
        }
    }
}
