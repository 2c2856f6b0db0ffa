package com.dranoto.smartlife.sdk.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dranoto.smartlife.frame.model.Access;

import java.util.List;

/**
 * Base of the lock implementations. A subclass reports lock events to callback, which passes them
 * on to the LockCallback given to init.
 */
public abstract class BaseLockStrategy {

    /**
     * Lock events, in the words of the lock; each maps onto one LockCallback call.
     */
    protected final class StrategyCallback {
        public void onDeviceFound(int type, int devId, int fwVersion, String mac, String name, int rssi) {
            lockCallback.onDeviceDetected(type, devId, fwVersion, mac, name, rssi);
        }

        public void onScanError(int code) {
            lockCallback.onScanFail(code);
        }

        public void onConnected() {
            lockCallback.onConnected();
        }

        public void onDisconnected() {
            lockCallback.onDisconnected();
        }

        public void onOpenSuccess() {
            lockCallback.onOpened();
        }

        public void onOpenFail() {
            lockCallback.onOpenError();
        }

        public void onPasswordError() {
            lockCallback.onReconnectRequest();
        }

        public void onAccessRecords(List<Access> accesses) {
            lockCallback.onTagAccess(accesses);
        }

        public void onSetBlackTagSuccess() {
            lockCallback.retryTagSync();
        }

        public void onSetBlackTagFail() {
            lockCallback.onOpenReady();
        }

        public void onClearBlackTagSuccess() {
            lockCallback.onTagClearFinished();
        }

        public void onClearBlackTagFail() {
            lockCallback.onOpenDelayed();
        }

        public void onSetTimeSuccess() {
            lockCallback.onReadyToOpen();
        }

        public void onSetTimeFail() {
            lockCallback.onOpenLockRetry();
        }
    }

    protected final Context context;
    protected BluetoothAdapter bluetoothAdapter;
    protected final StrategyCallback callback = new StrategyCallback();
    private LockCallback lockCallback;

    protected BaseLockStrategy(Context context) {
        this.context = context;
    }

    /**
     * False when there is no callback or the phone has no Bluetooth.
     */
    public boolean init(LockCallback lockCallback) {
        this.lockCallback = lockCallback;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return lockCallback != null && bluetoothAdapter != null;
    }

    public abstract void register();

    public abstract void unregister();

    public abstract void startScan();

    public abstract void stopScan();

    public abstract void connect(String address, int fwVersion);

    public abstract void open(String pass);

    public abstract void disconnect();

    public abstract void disconnectByRemote();

    public abstract void setTime(long time);

    public abstract void setBlackTags(int... tagIds);

    public abstract void clearAllBlackTags();

    public abstract void reset();
}
