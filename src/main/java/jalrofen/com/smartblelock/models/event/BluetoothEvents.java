/*
 * Event payload classes. One keeps the caller's device list by reference, without copying it; the
 * other carries nothing.
 */
package jalrofen.com.smartblelock.models.event;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public class BluetoothEvents {

    public static class BluetoothDiscoveryFinished {

        public BluetoothDiscoveryFinished(List<BluetoothDevice> devices) {
            this.devices = devices;
        }

        public List<BluetoothDevice> devices;
    }

    public static class BluetoothStateChanged {

    }

}
