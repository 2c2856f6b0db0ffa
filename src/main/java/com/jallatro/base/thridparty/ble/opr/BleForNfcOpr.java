/*
 * Scans for an NFC reader and, on the first matching device, stops scanning and connects it
 * through a reader client. The client type depends on whether the device name or the scan record
 * matched. The polling and disconnect calls forward to that client, and childClear releases it
 * during clear.
 */
package com.jallatro.base.thridparty.ble.opr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class BleForNfcOpr extends AbstractBleSearch {
    /** 蓝牙连接的客户端 */
    private AbstractBfnClient mBfnClient;

    public BleForNfcOpr(Context context) {
        this(context, false);
    }

    /** 可指定是否使用2.0的蓝牙扫描方式，仅内部使用 */
    private BleForNfcOpr(Context context, boolean useVersion2) {
        super(context, useVersion2);
    }

    @Override
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanCallback(BluetoothDevice device,  int rssi, byte[] scanRecord) {
        String name = device.getName();
        // Devices with no name are skipped, even when their scan record would match.
        if (!TextUtils.isEmpty(name)) {
            // Either of two model strings in the name, compared without regard to case, selects
            // OldBfnClient.
            if (name.toLowerCase().contains("ACR1255U".toLowerCase())) {
                // 停止扫描
                onStopScan();
                // The scan is stopped before the client is built, so no later result creates a
                // second client.
                mBfnClient = new OldBfnClient(device, this);
                mBfnClient.connect();
            } else if (name.toLowerCase().contains("ACR1311U".toLowerCase())) {
                // 停止扫描
                onStopScan();
                mBfnClient = new OldBfnClient(device, this);
                mBfnClient.connect();
            } else if (scanRecord != null && bytesToHexString(scanRecord).contains("017f5450")){
                // 停止扫描
                onStopScan();
                mBfnClient = new NewBfnClient(device, this);
                mBfnClient.connect();
            }
        }
    }

    @Override
    public void childClear() {
        // Clears the client and then drops its pending handler messages so that no notify callback
        // runs after clear.
        if (mBfnClient != null) {
            mBfnClient.clear();
            if (mBfnClient.mHandler != null) {
                mBfnClient.mHandler.removeCallbacksAndMessages(null);
                mBfnClient.mHandler = null;
            }
        }
        mBfnClient = null;
    }

    /** 开启轮询连续读取NFC卡信息的对象 */
    public void startPolling() {
        // Does nothing until a device has been matched and a client exists.
        if (this.mBfnClient != null) {
            this.mBfnClient.start();
        }
    }

    /** 停止轮询连续的读取NFC卡信息对象 */
    public void stopPolling() {
        if (this.mBfnClient != null) {
            this.mBfnClient.stop();
        }
    }

    @Override
    public void disconnect() {
        // Resets the shared state first and then disconnects the client.
        super.disconnect();
        if (this.mBfnClient != null) {
            this.mBfnClient.disconnect();
        }
    }
}
