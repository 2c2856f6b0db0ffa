/*
 * Stand-in for the ACS Bluetooth card-reader library (com.acs.bluetooth; no registry serves it): the GATT callback given to connectGatt; it hands connection changes to its listener and
 * service discovery to the reader manager.
 */
package com.acs.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

public class BluetoothReaderGattCallback extends BluetoothGattCallback {

    public interface OnConnectionStateChangeListener {
        void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);
    }

    private OnConnectionStateChangeListener connectionListener;
    BluetoothReaderManager detecting;

    public void setOnConnectionStateChangeListener(OnConnectionStateChangeListener listener) {
        connectionListener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (connectionListener != null) {
            connectionListener.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothReaderManager manager = detecting;
        detecting = null;
        if (manager != null) {
            manager.detected(gatt, status);
        }
    }
}
