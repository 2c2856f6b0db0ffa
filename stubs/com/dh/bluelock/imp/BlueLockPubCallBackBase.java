/*
 * Stand-in for com.dh.bluelock.imp.BlueLockPubCallBackBase of the Dahao BLE lock SDK (a vendor SDK
 * no registry serves): the results of BlueLockPub, all on the main thread. Codes: 0 success;
 * connect -4 refused, -6 unreachable; scan end 0 time over, 1 stopped.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public abstract class BlueLockPubCallBackBase {

    public void scanDeviceCallBack(LEDevice device, int rssi, int deviceType) {
    }

    public void scanDeviceEndCallBack(int code) {
    }

    public void connectDeviceCallBack(int code, int extra) {
    }

    public void openCloseDeviceCallBack(int code, int extra, String... args) {
    }
}
