/*
 * Runs up to count Wi-Fi scans in the background, starting each scan and then waiting until a scan
 * result arrives or ten seconds pass. It registers itself as a scan-result listener before running
 * and unregisters when it finishes or is cancelled. Each onResult logs the access points and wakes
 * the waiting loop through the shared lock, so the next scan can start early.
 */
package com.branoro.msmartsdk.b2blibs.common.network;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.common.Util;

import java.util.List;

public class ScanWifiAsyncTask extends AsyncTask<Void, List<ScanResult>, Void> implements OnGetScanResultEventListener {

    private static final String TAG = ScanWifiAsyncTask.class.getSimpleName();
    private static final int MAX_SCAN_INTERVAL = 10 * 1000;

    private final Object mLock = new Object();
    private volatile int mCount;

    public ScanWifiAsyncTask(int count) {
        // A count of zero or less is raised to 1, so at least one scan runs.
        if (count <= 0) {
            count = 1;
        }
        mCount = count;
    }

    private void startScan() {
        NetworkMonitor.getInstance().getWifiMonitor().startScanWifiAccessPoint();
    }

    @Override
    protected Void doInBackground(Void... params) {
        synchronized (mLock) {
            while (mCount > 0) {
                startScan();
                try {
                    // wait for a scan result or the timeout before the next scan
                    mLock.wait(MAX_SCAN_INTERVAL);
                    // The count drops whether the wait ended through a result or through the
                    // timeout.
                    --mCount;
                } catch (InterruptedException e) {
                    // An interruption, as from cancel(true), ends the loop by zeroing the count.
                    mCount = 0;
                    HelperLog.e(TAG, "cancel scan wifi task");
                }
            }
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        NetworkMonitor.getInstance().getWifiMonitor().addOnGetScanResultEventListener(this);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        NetworkMonitor.getInstance().getWifiMonitor().removeOnGetScanResultEventListener(this);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        NetworkMonitor.getInstance().getWifiMonitor().removeOnGetScanResultEventListener(this);
    }

    @Override
    public void onResult(List<ScanResult> list) {
        if (list.isEmpty()) {
            HelperLog.w(TAG, "scan result list is empty");
        }else{
            for (final ScanResult scanResult : list) {
                HelperLog.i(TAG, String.format("getScanResult = %s", Util.covertScanResultToString(scanResult)));
            }
        }
        synchronized (mLock) {
            // notify only wakes a loop that is already waiting; a result arriving between scans is
            // not remembered.
            mLock.notify();
        }
        // Called directly on the caller's thread rather than through publishProgress.
        onProgressUpdate(list);
    }
}
