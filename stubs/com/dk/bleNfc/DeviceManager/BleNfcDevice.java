/*
 * Stand-in for the DK BLE-to-NFC reader SDK (com.dk.bleNfc; no registry serves it): the reader. Connecting opens a GATT connection to the device at the address (through the
 * phone's Bluetooth stack) and reports it as connected or not; the reader's own command protocol
 * is not available, so every reader command fails with DeviceNoResponseException and no card is
 * found.
 */
package com.dk.bleNfc.DeviceManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dk.bleNfc.Exception.DeviceNoResponseException;

public class BleNfcDevice {
    private final Context context;
    private DeviceManagerCallback callback;
    private BluetoothGatt gatt;
    private boolean connected;

    public BleNfcDevice(Context context) {
        this.context = context;
    }

    public void setCallback(DeviceManagerCallback callback) {
        this.callback = callback;
    }

    public boolean isConnection() {
        return connected;
    }

    public void requestConnectBleDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            report(false);
            return;
        }
        try {
            gatt = adapter.getRemoteDevice(address).connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        connected = true;
                        report(true);
                    } else if (connected) {
                        connected = false;
                        if (callback != null) {
                            callback.onReceiveDisConnectDevice(true);
                        }
                    } else {
                        report(false);
                    }
                }
            });
        } catch (SecurityException e) {
            report(false);
        }
    }

    private void report(boolean ok) {
        if (callback != null) {
            callback.onReceiveConnectBtDevice(ok);
        }
    }

    public void requestDisConnectDevice() {
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                // already gone
            }
            gatt = null;
        }
        if (connected) {
            connected = false;
            if (callback != null) {
                callback.onReceiveDisConnectDevice(true);
            }
        }
    }

    private DeviceNoResponseException noAnswer() {
        return new DeviceNoResponseException(connected ? "the reader did not answer" : "no reader connected");
    }

    public boolean startAutoSearchCard(byte interval, byte cardType) throws DeviceNoResponseException {
        throw noAnswer();
    }

    public boolean stoptAutoSearchCard() throws DeviceNoResponseException {
        throw noAnswer();
    }

    public boolean isAutoSearchCard() {
        return false;
    }

    public Object getCard() {
        return null;
    }

    public double getDeviceBatteryVoltage() throws DeviceNoResponseException {
        throw noAnswer();
    }

    public boolean androidFastParams(boolean fast) throws DeviceNoResponseException {
        throw noAnswer();
    }

    public boolean openBeep(int onMillis, int offMillis, int times) throws DeviceNoResponseException {
        throw noAnswer();
    }

    public boolean closeRf() throws DeviceNoResponseException {
        throw noAnswer();
    }
}
