package com.branoro.msmartsdk.b2blibs.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * B2B 层的网络监听：把系统的连接变化（CONNECTIVITY_ACTION）转成 NetworkEventListener 回调；
 * Wi-Fi 操作交给 SDK 的 WifiMonitor。需在 SDK 初始化之后使用。
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final Set<NetworkEventListener> mListeners = new CopyOnWriteArraySet<>();
    private boolean mReceiverRegistered;
    private NetworkInfo mPreNetworkInfo;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo newInfo = cm.getActiveNetworkInfo();
            for (NetworkEventListener listener : mListeners) {
                if (newInfo != null && newInfo.isConnected()) {
                    listener.onNetworkConnected(newInfo);
                } else {
                    listener.onNetworkDisconnected(newInfo);
                }
                listener.onNetworkChanged(mPreNetworkInfo, newInfo);
            }
            mPreNetworkInfo = newInfo;
        }
    };

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public WifiMonitor getWifiMonitor() {
        return com.branoro.msmartsdk.common.network.network.NetworkMonitor.getInstance().getWifiMonitor();
    }

    public synchronized void registerNetworkEventListener(NetworkEventListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
        if (!mReceiverRegistered) {
            SDKContext.getInstance().getContext().registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mReceiverRegistered = true;
        }
    }
}
