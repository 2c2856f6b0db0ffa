package com.branoro.msmartsdk.common.network.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 监听系统网络广播：Wi-Fi 连上/断开时通知 WifiNetworkEventListener，扫描结果到达时交给 WifiMonitor
 */
public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final Set<WifiNetworkEventListener> mWifiNetworkEventListeners = new CopyOnWriteArraySet<>();
    private WifiMonitor mWifiMonitor;
    private boolean mMonitoring;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    return;
                }
                LogUtils.d(TAG, "wifi network state: " + networkInfo.getState());
                if (networkInfo.isConnected()) {
                    for (WifiNetworkEventListener listener : mWifiNetworkEventListeners) {
                        listener.onWifiConnected(mWifiMonitor.getConnectWifiInfo());
                    }
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    for (WifiNetworkEventListener listener : mWifiNetworkEventListeners) {
                        listener.onWifiDisconnected(mWifiMonitor.getConnectWifiInfo());
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                mWifiMonitor.notifyScanResult();
            }
        }
    };

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * 开始监听；重复调用不做处理
     */
    public synchronized void startMonitoring(Context context) {
        if (mMonitoring) {
            return;
        }
        Context appContext = context.getApplicationContext();
        mWifiMonitor = new WifiMonitor(appContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        appContext.registerReceiver(mReceiver, filter);
        mMonitoring = true;
    }

    public WifiMonitor getWifiMonitor() {
        return mWifiMonitor;
    }

    public void registerWifiNetworkEventListener(WifiNetworkEventListener listener) {
        if (listener != null) {
            mWifiNetworkEventListeners.add(listener);
        }
    }

    public void unRegisterWifiNetworkEventListener(WifiNetworkEventListener listener) {
        if (listener != null) {
            mWifiNetworkEventListeners.remove(listener);
        }
    }
}
