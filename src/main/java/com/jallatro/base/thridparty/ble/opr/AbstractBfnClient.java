/*
 * Base for the reader clients that BleForNfcOpr creates once a scan matches a device. Subclasses
 * implement the connect, start, stop, disconnect and clear lifecycle and report back through the
 * notify helpers. Each helper posts to mHandler, so the NfcToBleCallBack methods run on that
 * handler's looper thread instead of the caller's thread, and each helper does nothing when no UI
 * callback is set. The lost and connect helpers also write the owning BleForNfcOpr's
 * mConnectState, which isConnected and onStartScan read.
 */
package com.jallatro.base.thridparty.ble.opr;

import com.jallatro.base.thridparty.ble.callback.NfcToBleCallBack;

public abstract class AbstractBfnClient {
     protected BleForNfcOpr mBleForNfcOpr;
     protected AbstractBleSearch.IHandler mHandler;
     protected NfcToBleCallBack mUiCallBack;
     protected String mDeviceName;
     protected String mDeviceAddress;

    public abstract void connect();
    public abstract void start();
    public abstract void stop();
    public abstract void disconnect();
    public abstract void clear();

    protected void notifyToError(final String tip) {
        if (mUiCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUiCallBack.onError(tip);
                }
            });
        }
    }

    /**
     * Resetting the owner's state to 0 makes isConnected false, so a later onStartScan on the
     * owner is no longer blocked.
     */
    protected void notifyLostBle() {
        // 0：未连接
        mBleForNfcOpr.mConnectState = 0;
        if (mUiCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUiCallBack.onLostBle(mDeviceName, mDeviceAddress);
                }
            });
        }
    }


    /**
     * State 2 makes the owner's isConnected true, and from then on onStartScan returns early until
     * the device is lost or disconnected.
     */
    protected void notifyConnectBle() {
        // 2：已连接
        mBleForNfcOpr.mConnectState = 2;
        if (mUiCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUiCallBack.onConnectedBLe(mDeviceName, mDeviceAddress);
                }
            });
        }
    }

    protected void notifyScanNfcInfo(final String uuid) {
        if (mUiCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUiCallBack.onScanNfcInfo(uuid);
                }
            });
        }
    }

    protected void notifyBatteryLevel(final int batteryLevel) {
        if (mUiCallBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUiCallBack.getBatteryLevel(batteryLevel);
                }
            });
        }
    }
}
