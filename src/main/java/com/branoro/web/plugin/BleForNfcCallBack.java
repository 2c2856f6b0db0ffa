/*
 * Events a reader operator reports: tag data, battery level, BLE connect and loss, errors,
 * readiness.
 */
package com.branoro.web.plugin;

public interface BleForNfcCallBack {
    void onScanNfcInfo(String nfcInfo);

    void getBatteryLevel(int batteryLevel);

    void onConnectedBLe(String mDeviceName, String mDeviceAddress);

    void onLostBle(String mDeviceName, String mDeviceAddress);

    void onError(int code, String tip);

    void onConnected();
}
