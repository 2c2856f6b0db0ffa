/*
 * Receives each raw BluetoothDevice that CommonBleOpr finds while scanning.
 */
package com.jallatro.base.thridparty.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface CommonBleCallBack extends BaseBleCallBack{
    /** 发现蓝牙设备 */
    void onDiscoverdBle(BluetoothDevice device);
}
