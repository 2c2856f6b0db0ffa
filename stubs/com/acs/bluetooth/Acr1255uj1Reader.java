/*
 * Stand-in for the ACS Bluetooth card-reader library (com.acs.bluetooth; no registry serves it): the ACR1255U-J1 reader (see BluetoothReader); its battery level cannot be read.
 */
package com.acs.bluetooth;

import android.bluetooth.BluetoothGatt;

public class Acr1255uj1Reader extends BluetoothReader {

    public interface OnBatteryLevelAvailableListener {
        void onBatteryLevelAvailable(BluetoothReader reader, int batteryLevel, int status);
    }

    private OnBatteryLevelAvailableListener batteryListener;

    Acr1255uj1Reader(BluetoothGatt gatt) {
        super(gatt);
    }

    public void setOnBatteryLevelAvailableListener(OnBatteryLevelAvailableListener listener) {
        batteryListener = listener;
    }

    public boolean getBatteryLevel() {
        return false;
    }
}
