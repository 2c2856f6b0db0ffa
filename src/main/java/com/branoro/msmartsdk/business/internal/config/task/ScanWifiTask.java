/*
 * Looks for a Wi-Fi access point that the supplied filter accepts, and reports the first match or
 * a timeout error to the callback. run checks the cached scan list first. If nothing matches, it
 * arms a 60-second timeout, registers for scan-results broadcasts and posts a scan message to the
 * handler. Each scan message starts one scan, and each results broadcast checks the new list and
 * queues the next scan, so scans chain until a match, the retry limit or the timeout. Both
 * outcomes clear the handler's pending messages and unregister the receiver before the callback
 * runs.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

/**
 * 扫描匹配的Wifi接入点任务
 */
public class ScanWifiTask extends RunnableTask {
    /**
     * Sent in the failure message both for the overall timeout and for an exhausted retry count,
     * so callers cannot tell the two apart by code.
     */
    public static final int ERROR_CODE_TIMEOUT = -1;
    /**
     * Code of the handler message that starts one scan; handleMessage passes messages with any
     * other code except MSG_TIMEOUT to the parent.
     */
    protected static final int MSG_SCAN = 2;
    /**
     * How long the task waits in all for a match. A scan whose results broadcast never comes (Wi-Fi
     * off, or the scan request refused) queues no further scan, so the retry count alone never ends
     * the task.
     */
    private static final int SCAN_TIMEOUT = 60 * 1000;
    /** Wifi接入点过滤器 */
    private final WifiFilter mApFilter;
    /** 回调接口 */
    private final MSmartDataCallback<ScanResult> mCallback;

    /** 重试次数 */
    private final int mCount;
    /** 当前次数 */
    private int mCurCount;
    /**
     * True while mWifiStateReceiver is registered, so a second register or an unregister without a
     * register is skipped; both notify paths depend on this.
     */
    private boolean mReceiverFlag = false;

    /**
     * The same context must be used to unregister the receiver that it registered.
     */
    private Context mContext;

    /**
     * apFilter must not be null, since run and the receiver call it without a check; a null
     * callback only means results are dropped.
     */
    public ScanWifiTask(Context context, int count, WifiFilter apFilter, MSmartDataCallback<ScanResult> callback) {
        mContext = context;
        mCount = count;
        mApFilter = apFilter;
        mCallback = callback;
        mCurCount = 0;
    }

    @Override
    public void run() {
        // A match already in the last scan results finishes at once, with no timeout, receiver or
        // new scan.
        List<ScanResult> list = NetworkMonitor.getInstance().getWifiMonitor().getScanResultList();
        for (ScanResult result : list) {
            if (mApFilter.accept(result)) {
                notifyComplete(result);
                return;
            }
        }

        // The timeout is armed before the receiver and the first scan, so a scan that never
        // answers still ends in a failure report.
        mMainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, SCAN_TIMEOUT);
        registerWifiReceiver();
        // The first scan also goes through handleMessage, so it is counted against the retry limit
        // like every later one.
        mMainHandler.sendEmptyMessage(MSG_SCAN);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        boolean result = true;

        if (msg.what == MSG_SCAN || msg.what == MSG_TIMEOUT) {
            // The test is strictly greater than, so count+1 scans start before the timeout. With
            // count 3, scans start at tries 0 to 3, and the fifth scan message reports the
            // failure. MSG_TIMEOUT reports it whatever the count.
            if (msg.what == MSG_TIMEOUT || mCurCount > mCount) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(ERROR_CODE_TIMEOUT);
                errorMessage.setErrorMessage("Enable wifi timeout!");
                notifyFailed(errorMessage);
            } else {
                // Counted before the scan starts; the results broadcast, not this call, queues the
                // following scan.
                mCurCount++;
                NetworkMonitor.getInstance().getWifiMonitor().startScanWifiAccessPoint();
            }
        } else {
            // Every other message is left to the parent, and its return value is passed back
            // unchanged.
            result = super.handleMessage(msg);
        }
        return result;
    }

    private void registerWifiReceiver() {
        if (!mReceiverFlag) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            mContext.registerReceiver(mWifiStateReceiver, intentFilter);
            mReceiverFlag = true;
        }
    }

    private void unregisterWifiReceiver() {
        if (mReceiverFlag) {
            mContext.unregisterReceiver(mWifiStateReceiver);
            mReceiverFlag = false;
        }
    }

    /**
     * Each results broadcast checks the fresh list and, with no match, queues exactly one more
     * scan message.
     */
    BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                List<ScanResult> scanResults = NetworkMonitor.getInstance().getWifiMonitor().getScanResultList();
                for (ScanResult scanResult : scanResults) {
                    if (mApFilter.accept(scanResult)) {
                        notifyComplete(scanResult);
                        return;
                    }
                }
                mMainHandler.sendEmptyMessage(MSG_SCAN);
            }
        }
    };

    /**
     * 通知处理结果
     * @param result 结果
     */
    protected void notifyComplete(ScanResult result) {
        // Copied to a final local so the posted Runnable can read it.
        final MSmartDataCallback<ScanResult> callback = mCallback;
        // Passing null removes every pending message, cancelling both the timeout and any queued
        // scan, so a success cannot be followed by a failure report.
        mMainHandler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
        if (callback != null) {
            // Called directly when already on the main thread, otherwise posted to mMainHandler so
            // the callback runs there.
            if (isMainThread()) {
                callback.onComplete(result);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(result);
                    }
                });
            }
        }
    }

    protected void notifyFailed(final MSmartErrorMessage errorMessage) {
        final MSmartDataCallback callback = mCallback;
        // Same cleanup as notifyComplete: the timeout and queued scans are dropped and the
        // receiver is released before onError runs.
        mMainHandler.removeCallbacksAndMessages(null);
        unregisterWifiReceiver();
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

    /**
     * Decides which access point counts as a match; the first accepted result in list order wins.
     */
    public interface WifiFilter {
        /**
         * 判断是否是匹配的Wifi
         * @param result Wifi
         * @return true：匹配
         */
        boolean accept(ScanResult result);
    }
}
