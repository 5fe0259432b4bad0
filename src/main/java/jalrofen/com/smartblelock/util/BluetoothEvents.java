/*
 * Plain event objects: an empty marker for a Bluetooth state change, and one that carries the
 * device list found when discovery finishes.
 */
package jalrofen.com.smartblelock.util;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public class BluetoothEvents {
    public static class BluetoothStateChanged{

    }
    public static class BluetoothDiscoveryFinished{
        public List<BluetoothDevice> devices;

        public BluetoothDiscoveryFinished(List<BluetoothDevice> devices) {
            this.devices = devices;
        }
    }
}
