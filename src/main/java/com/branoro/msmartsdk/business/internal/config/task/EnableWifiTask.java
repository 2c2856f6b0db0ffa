/*
 * Turns Wi-Fi on and reports the result through an MSmartCallback delivered on the main thread.
 * run() completes at once if Wi-Fi is already enabled. Otherwise it asks WifiMonitor to enable
 * Wi-Fi, arms an optional timeout on mMainHandler and registers a receiver for
 * WIFI_STATE_CHANGED_ACTION. When the ENABLED broadcast arrives, the receiver removes the pending
 * timeout, clears mRunning and unregisters itself. If the timeout fires first, it clears mRunning,
 * unregisters the receiver and reports failure.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public class EnableWifiTask extends RunnableTask {
    /**
     * Error code for the timeout failure only. A failed enable request uses 4876 instead.
     */
    public static final int ERROR_CODE_TIMEOUT = -1;

    private Context mContext;
    private final int mTimeout;
    private volatile MSmartCallback mCallback;

    /**
     * True only while waiting for the ENABLED broadcast. The receiver ignores broadcasts while it
     * is false.
     */
    protected volatile boolean mRunning;

    public EnableWifiTask(Context context, int timeout) {
        mContext = context.getApplicationContext();
        mTimeout = timeout;
    }

    public void setCallback(MSmartCallback callback) {
        this.mCallback = callback;
    }

    protected void notifyComplete() {
        final MSmartCallback callback = this.mCallback;
        if (callback != null) {
            if (isMainThread()) {
                callback.onComplete();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }
    }

    protected void notifyFailed(final MSmartErrorMessage errorMessage) {
        final MSmartCallback callback = this.mCallback;
        if (callback != null) {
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

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == MSG_TIMEOUT) {
            mRunning = false;

            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorCode(ERROR_CODE_TIMEOUT);
            errorMessage.setErrorMessage("Enable wifi timeout!");

            unregisterWifiStateReceiver();
            notifyFailed(errorMessage);
            return true;
        }

        return super.handleMessage(msg);
    }

    @Override
    public void run() {
        if (NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled()) {
            mRunning = false;
            notifyComplete();
        } else {
            // Wi-Fi is off. If the enable request is accepted, the task waits for the state
            // broadcast; if it is refused, the task fails with 4876 at once.
            if (NetworkMonitor.getInstance().getWifiMonitor().enableWifi()) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

                // A timeout of zero or less waits with no limit.
                if (mTimeout > 0) {
                    mMainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, mTimeout);
                }

                // Set before registering, so the first broadcast after registration is not
                // dropped.
                mRunning = true;
                mContext.registerReceiver(mWifiStateReceiver, filter);
            } else {
                mRunning = false;

                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(4876);
                errorMessage.setErrorMessage("Enable wifi failed!");

                notifyFailed(errorMessage);
            }
        }
    }

    /**
     * Can be reached from both the timeout path and the receiver path. Context.unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered, and that exception is
     * swallowed here.
     */
    private void unregisterWifiStateReceiver() {
        try {
            mContext.unregisterReceiver(mWifiStateReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered.
        }
    }

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRunning) {
                String action = intent.getAction();
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // The -1 default means a missing extra never equals WIFI_STATE_ENABLED.
                    // Intermediate states such as ENABLING are ignored, and waiting continues.
                    int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    if (WifiManager.WIFI_STATE_ENABLED == status) {
                        mMainHandler.removeMessages(MSG_TIMEOUT);

                        mRunning = false;
                        unregisterWifiStateReceiver();
                        notifyComplete();
                    }
                }
            }
        }
    };
}
