package com.branoro.util.jinglun;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * A Bluetooth device by its address, or null when there is no Bluetooth or no valid address.
 */
public class BTDeviceFinder {

    private BTDeviceFinder() {
    }

    public static BluetoothDevice getDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }
}
