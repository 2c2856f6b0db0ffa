/*
 * Forwards every device found to a CommonBleCallBack without filtering, and has nothing of its own
 * to release.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jallatro.base.thridparty.ble.callback.CommonBleCallBack;

public class CommonBleOpr extends AbstractBleSearch{
    public CommonBleOpr(Context context, boolean useVersion2){
        super(context, useVersion2);
    }
    @Override
    public void scanCallback(BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // Devices are dropped when the UI callback is missing or is not a CommonBleCallBack. The
        // call runs on the scan's own thread, not through the handler.
        if (device != null && mUiCallBack != null && mUiCallBack instanceof CommonBleCallBack) {
            ((CommonBleCallBack) mUiCallBack).onDiscoverdBle(device);
        }
    }

    @Override
    public void childClear() {

    }


}
