/*
 * Scan-ending events shared by the BLE callback interfaces: timeout, and Bluetooth switched off.
 */
package com.jallatro.base.thridparty.ble.callback;

public interface BaseBleCallBack {
    /** 扫描设备超时 */
    void onScanTimeOut();
    /** 异常停止了扫描：手机的蓝牙被关闭了 */
    void onErrorStopScan();
}
