/*
 * Stand-in BLE devices (see README, "Stand-ins"): what a lock offers over GATT. The tests attach
 * a device to the phone's Bluetooth stack (Robolectric's GATT shadow): the device's services are
 * discovered, each characteristic write reaches onWrite, and the device answers through the link.
 */
package standin.door;

import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

public interface GattDevice {

    /** What the phone can do for the device. */
    interface Link {
        /** Sends a notification of the characteristic with this value. */
        void notify(UUID characteristic, byte[] value);

        /** Drops the connection from the device's side. */
        void disconnect();
    }

    String address();

    /** The advertisement (scan record) bytes. */
    byte[] advertisement();

    List<BluetoothGattService> services();

    void onWrite(UUID characteristic, byte[] value, Link link);
}
