/*
 * Waits for a device that matches an optional DeviceFilter to answer a LAN scan run by
 * DeviceBroadcastManager. It reports the first match, or a timeout when nothing matched, through
 * an MSmartDataCallback on the main thread. run() starts the scan, arms the timeout and registers
 * the broadcast listener. The listener records each accepted serial in mSNList. notifyComplete and
 * notifyFailed report only while mRunning is true and clear it, so later devices and the timeout
 * find it false and report nothing. cancel() detaches the listener without reporting.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FindLanDeviceTask extends RunnableTask {
    public static final int ERROR_CODE_TIMEOUT = -1;

    /**
     * Null accepts every device.
     */
    private final DeviceFilter mDeviceFilter;

    private final int mTimeout;
    /**
     * When true, which is the two-argument default, a match also cancels the timeout and removes
     * the listener. When false, both are left in place after a match.
     */
    private final boolean mAutoRelease;
    private volatile MSmartDataCallback<DeviceScanResult> mCallback;

    /**
     * Serials of accepted devices. It is written by the listener and read by the main-thread
     * timeout handler, which reports failure only when the list is empty.
     */
    private volatile List<String> mSNList;

    protected volatile boolean mRunning;

    private DeviceBroadcastManager.DeviceBroadcastListener mDeviceBroadcastListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {

        }

        @Override
        public void onReceiveDevice(DeviceScanResult scanResultDevice) {
            // mRunning keeps out devices that arrive after the task has ended.
            if (mRunning && (mDeviceFilter == null || mDeviceFilter.accept(scanResultDevice))) {
                // Recorded before notifying. Even when no callback is set, the timeout then sees a
                // non-empty list and stays silent.
                mSNList.add(scanResultDevice.getDeviceSN());

                if (mAutoRelease) {
                    mMainHandler.removeMessages(MSG_TIMEOUT);
                    DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(mDeviceBroadcastListener);
                }

                notifyComplete(scanResultDevice);
            }
        }

        @Override
        public void onScanComplete() {

        }
    };

    public FindLanDeviceTask(DeviceFilter deviceFilter, int timeout) {
        this(deviceFilter, timeout, true);
    }

    public FindLanDeviceTask(DeviceFilter deviceFilter, int timeout, boolean autoRelease) {
        mDeviceFilter = deviceFilter;
        mTimeout = timeout;
        mAutoRelease = autoRelease;

        mSNList = new CopyOnWriteArrayList<String>();
    }

    public void setCallback(MSmartDataCallback<DeviceScanResult> callback) {
        this.mCallback = callback;
    }

    @Override
    public void run() {
        mRunning = true;
        DeviceBroadcastManager.getInstance().startScanDevice();
        // The timeout is armed with no check on its value. Handler clamps a negative delay to
        // zero, so such a timeout fires on the next main-loop turn.
        mMainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, mTimeout);
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(mDeviceBroadcastListener);
    }

    @Override
    public boolean cancel() {
        DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(mDeviceBroadcastListener);
        mRunning = false;

        return true;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Ignored once the task has ended. The listener is removed, and the task fails with 4878
        // only if no device was accepted.
        if (msg.what == MSG_TIMEOUT && mRunning) {
            DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(mDeviceBroadcastListener);

            if (mSNList.size() == 0) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(4878);
                errorMessage.setErrorMessage("Scan Device timeout!");

                notifyFailed(errorMessage);
            }

            return true;
        }

        return super.handleMessage(msg);
    }

    /**
     * Runs on the listener's thread. The call is posted to the main thread when that is a
     * different thread.
     */
    protected void notifyComplete(final DeviceScanResult data) {
        final MSmartDataCallback<DeviceScanResult> callback = this.mCallback;
        if (mRunning && callback != null) {
            mRunning = false;

            if (isMainThread()) {
                callback.onComplete(data);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(data);
                    }
                });
            }
        }
    }

    /**
     * Follows the same rule as notifyComplete. With no callback set, nothing is reported and
     * mRunning stays true.
     */
    protected void notifyFailed(final MSmartErrorMessage errorMessage) {
        final MSmartDataCallback callback = this.mCallback;
        if (mRunning && callback != null) {
            mRunning = false;

            if (isMainThread()) {
                callback.onError(errorMessage);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Supplied by the caller to choose which scanned devices count. It is consulted only while the
     * task is running.
     */
    public interface DeviceFilter {
        boolean accept(DeviceScanResult deviceScanResult);
    }
}
