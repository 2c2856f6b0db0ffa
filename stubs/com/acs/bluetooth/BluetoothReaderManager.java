/*
 * Stand-in for the ACS Bluetooth card-reader library (com.acs.bluetooth; no registry serves it): finds the reader behind a GATT connection: it discovers the services and reports an
 * ACR1255U-J1 reader for a device that has any (the stand-in does not tell reader models apart).
 */
package com.acs.bluetooth;

import android.bluetooth.BluetoothGatt;

public class BluetoothReaderManager {

    public interface OnReaderDetectionListener {
        void onReaderDetection(BluetoothReader reader);
    }

    private OnReaderDetectionListener listener;

    public void setOnReaderDetectionListener(OnReaderDetectionListener listener) {
        this.listener = listener;
    }

    public boolean detectReader(BluetoothGatt gatt, BluetoothReaderGattCallback callback) {
        if (gatt == null || callback == null) {
            return false;
        }
        callback.detecting = this;
        try {
            return gatt.discoverServices();
        } catch (SecurityException e) {
            callback.detecting = null;
            return false;
        }
    }

    void detected(BluetoothGatt gatt, int status) {
        if (listener != null && status == BluetoothGatt.GATT_SUCCESS && !gatt.getServices().isEmpty()) {
            listener.onReaderDetection(new Acr1255uj1Reader(gatt));
        }
    }
}
