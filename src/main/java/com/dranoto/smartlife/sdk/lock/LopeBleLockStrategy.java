package com.dranoto.smartlife.sdk.lock;

import android.content.Context;

/**
 * The lock controller's strategy for the BLE door locks: the BLE door-lock implementation,
 * listening for its status broadcasts from the start of an attempt until the link is gone.
 */
public final class LopeBleLockStrategy implements LockStrategy {

    private final BleDoorLockStrategy ble;

    public LopeBleLockStrategy(Context context) {
        this.ble = new BleDoorLockStrategy(context);
    }

    @Override
    public boolean init(LockCallback callback) {
        return ble.init(callback);
    }

    @Override
    public void start() {
        ble.register();
    }

    @Override
    public void startScan() {
        ble.startScan();
    }

    @Override
    public void stopScan() {
        ble.stopScan();
    }

    @Override
    public void prepareConnect() {
        ble.stopScan();
    }

    @Override
    public void connect(String mac, int fwVersion) {
        ble.connect(mac, fwVersion);
    }

    @Override
    public void open(String password) {
        ble.open(password);
    }

    @Override
    public void disconnect() {
        ble.disconnect();
    }

    @Override
    public void disconnectRemote() {
        ble.disconnectByRemote();
    }

    @Override
    public void syncTime(long time) {
        ble.setTime(time);
    }

    @Override
    public void sendBlackTags(int[] tagIds) {
        ble.setBlackTags(tagIds);
    }

    @Override
    public void clearBlackTags() {
        ble.clearAllBlackTags();
    }

    @Override
    public void reset() {
        ble.reset();
        ble.unregister();
    }
}
