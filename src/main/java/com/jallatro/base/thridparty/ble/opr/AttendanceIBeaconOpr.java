/*
 * Narrows scan results to beacons carrying one fixed UUID and hands each match to an
 * IBeaconCallBack.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jallatro.base.thridparty.ble.callback.IBeaconCallBack;
import com.jallatro.base.thridparty.ble.model.IBeaconInfo;

public class AttendanceIBeaconOpr extends IBeaconOpr{
    public AttendanceIBeaconOpr(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void scanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {
        final IBeaconInfo info = readBeaconInfo(device, rssi, scanRecord);
        // 扫描的IBeacon是指定的ID
        if (info != null && info.uuid != null && info.uuid.toLowerCase().equals("fda50693-a4e2-4fb1-afcf-c6eb07647823")
                && mUiCallBack != null && mUiCallBack instanceof IBeaconCallBack) {
            // Posting runs onDiscoverdBle on the handler's looper thread instead of the scan
            // callback's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((IBeaconCallBack) mUiCallBack).onDiscoverdBle(info);
                }
            });
        }
    }

    @Override
    public void childClear() {
        // No Special Res Need To clear
    }
}
