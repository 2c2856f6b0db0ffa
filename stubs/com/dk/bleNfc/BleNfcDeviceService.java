/*
 * Stand-in for the DK BLE-to-NFC reader SDK (com.dk.bleNfc; no registry serves it): the bound service that holds the reader (see DeviceManager/BleNfcDevice).
 */
package com.dk.bleNfc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dk.bleNfc.DeviceManager.BleNfcDevice;
import com.dk.bleNfc.DeviceManager.DeviceManagerCallback;

public class BleNfcDeviceService extends Service {
    public BleNfcDevice bleNfcDevice;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BleNfcDeviceService getService() {
            return BleNfcDeviceService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bleNfcDevice = new BleNfcDevice(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDeviceManagerCallback(DeviceManagerCallback callback) {
        bleNfcDevice.setCallback(callback);
    }

    @Override
    public void onDestroy() {
        bleNfcDevice.requestDisConnectDevice();
        super.onDestroy();
    }
}
