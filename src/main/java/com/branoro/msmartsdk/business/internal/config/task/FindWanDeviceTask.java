/*
 * Polls the cloud every two seconds on the thread that calls run(), asking DeviceRequest for
 * serials linked to the given serial and random code. It reports the first serial that the
 * DeviceFilter accepts through an MSmartDataCallback on the main thread. run() arms a timeout on
 * mMainHandler, then loops while mIsRunning is true and Wi-Fi stays connected, sending one request
 * per round. notifyComplete, notifyFailed and cancel() each clear mIsRunning, which ends the loop
 * at its next check. The timeout reports failure only when no serial was found.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FindWanDeviceTask extends RunnableTask {
    public static final int ERROR_CODE_TIMEOUT = -1;

    private static final String TAG = FindWanDeviceTask.class.getSimpleName();

    /**
     * Pause, in milliseconds, between cloud requests.
     */
    private static final int REQUEST_INTERVAL = 2000;

    private DeviceRequest mDeviceRequest;
    private final DeviceFilter mDeviceFilter;
    private int mTimeout;

    private volatile MSmartDataCallback<String> mCallBack;
    /**
     * Serials already reported. This stops a serial returned again by a later poll from being
     * reported twice.
     */
    private volatile List<String> mSNList;
    /**
     * The loop condition for run(). It is volatile because it is cleared from threads other than
     * the polling one, such as the main-thread timeout.
     */
    private volatile boolean mIsRunning;

    private String mRandomCode;
    private String mSN;

    public interface DeviceFilter {
        boolean accept(String sn);
    }

    public FindWanDeviceTask(FindWanDeviceTask.DeviceFilter deviceFilter, String sn, String randomCode, int timeout) {
        // Throws InvalidParameterException for a null random code, a null filter or a timeout of
        // zero or less. This guarantees that run() always arms a real timer and that the filter
        // can be called without a null check.
        if (null == randomCode || timeout <= 0 || deviceFilter == null) {
            throw new InvalidParameterException("invalid random code or timeout or deviceFilter");
        }

        mDeviceFilter = deviceFilter;
        mRandomCode = randomCode;
        mTimeout = timeout;
        mDeviceRequest = new DeviceRequest();
        mSNList = new CopyOnWriteArrayList<String>();

        // A null or empty sn is replaced by a fixed 32-character string of zeros before it is sent
        // in requests.
        if (TextUtils.isEmpty(sn)) {
            mSN = "00000000000000000000000000000000";
        } else {
            mSN = sn;
        }
    }

    public void setCallback(MSmartDataCallback<String> callback) {
        this.mCallBack = callback;
    }


    @Override
    protected boolean handleMessage(Message msg) {
        // With an empty mSNList, the timeout fails with 4879. Because notifyFailed checks
        // mIsRunning, a timeout that arrives after a success or cancel reports nothing.
        if (msg.what == MSG_TIMEOUT) {
            if (mSNList.size() == 0) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(4879);
                errorMessage.setErrorMessage("Find wan device timeout!");

                notifyFailed(errorMessage);
            }

            return true;
        }

        return super.handleMessage(msg);
    }

    @Override
    public void run() {
        // Set before the timer is armed, so the timeout can end the loop.
        mIsRunning = true;

        //start the timer
        mMainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, mTimeout);

        LogUtils.i(TAG, "start find wan device by randomCode = " + mRandomCode + " mSN:" + mSN);
        // Leaves the loop when the task stops or Wi-Fi drops. A Wi-Fi drop ends run() without a
        // callback, and the timer, still pending, then reports failure.
        while (mIsRunning && NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected()) {
            // The response is read straight from the returned session. With these requests and the
            // sleep below, run() blocks its thread for the whole polling period.
            HttpSession<ApplianceSNApExistsResult> session = mDeviceRequest.getApplianceSNApExistsReqContext(mSN, mRandomCode).submitRequest(null);
            if (session.getResponse().isSuccess()) {
                LogUtils.i(TAG, "request success! ");
                List<String> response = session.getResponse().getResult().getList();
                if (null != response && !response.isEmpty()) {
                    for (String sn : response) {
                        // Serials are filtered first, then de-duplicated. Only the first new
                        // accepted serial is reported: notifyComplete clears mIsRunning, so later
                        // serials in the same batch are added to the list but not reported.
                        if (mDeviceFilter.accept(sn)) {
                            if (!mSNList.contains(sn)) {
                                LogUtils.i(TAG, "request success!  sn = " + sn);

                                mSNList.add(sn);
                                notifyComplete(sn);
                            }
                        }
                    }
                }
            } else {
                // A failed request is only logged, and polling continues with the next round.
                MSmartErrorMessage errorMessage = new MSmartErrorMessage(session.getResponse().getCode(), session.getResponse().getResultCode(), session.getResponse().getMessage(), null);
                LogUtils.e(TAG, "request sn by randomcode failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
            }

            try {
                // An interrupt is logged and the loop continues; it does not stop the task.
                Thread.sleep(REQUEST_INTERVAL);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public boolean cancel() {
        mIsRunning = false;
        return true;
    }

    /**
     * Called from the polling thread, so the callback is posted to the main thread whenever that
     * thread differs. Clearing mIsRunning here ends the polling loop.
     */
    protected void notifyComplete(final String data) {
        final MSmartDataCallback<String> callback = this.mCallBack;
        if (mIsRunning && callback != null) {
            mIsRunning = false;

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

    protected void notifyFailed(final MSmartErrorMessage errorMessage) {
        final MSmartDataCallback callback = this.mCallBack;
        if (mIsRunning && callback != null) {
            mIsRunning = false;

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
}
