/*
 * UI callbacks for an NFC reader reached over Bluetooth. AbstractBfnClient posts each method
 * declared here through its handler.
 */
package com.jallatro.base.thridparty.ble.callback;

public interface NfcToBleCallBack extends BaseBleCallBack{
    void onConnectedBLe(String BLeName, String BLeMAC);

    void onLostBle(String BLeName, String BLeMAC);

    void getBatteryLevel(int batteryLevel);

    void onScanNfcInfo(String uuid);

    /**蓝牙连接失败提示*/
    void onError(String tipInfo);
}
