/*
 * Reports changes in the device's active network type to a NetworkListener. The constructor builds
 * a broadcast filter and fetches the ConnectivityManager. startListen and stopListen register and
 * unregister the inner receiver on the stored context. On each connectivity broadcast the receiver
 * classifies the active network with getNetworkType and compares it with oldNetworkType, which
 * persists between broadcasts. It fires onNetworkChange or onNetworkDisconnect only when the type
 * differs from the last recorded one.
 */
package com.selbemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class VCNetworkListener {
    public static final String TAG = "VCNetworkListener";

    // network mode
    private static final int NETWORK_NONE = -1;
    private static final int NETWORK_MOBILE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORD_ETHERNET = 2;

    // context
    private Context mContext;

    // 监听器回调，用于通知网络变化
    private NetworkListener mNetworkListener;

    private ConnectivityManager mConnectivityManager;
    private IntentFilter mNetworkIntentFilter;
    private NetworkReceiver mNetworkReceiver;
    /**
     * Sentinel meaning "nothing recorded yet". It lies outside the -1..2 range that getNetworkType
     * can return, so it never matches a real type.
     */
    private int oldNetworkType = -2;

    public VCNetworkListener(Context context) {
        mContext = context;
        mNetworkIntentFilter = new IntentFilter();
        mNetworkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        mNetworkReceiver = new NetworkReceiver();
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setmNetworkListener(NetworkListener mNetworkListener) {
        this.mNetworkListener = mNetworkListener;
    }

    // 注册broadcast，监听网络状态变化
    public void startListen() {
        if (mContext != null) {
            mContext.registerReceiver(mNetworkReceiver, mNetworkIntentFilter);
        } else {
            Log.e(TAG, "context is null and startHomeListen fail");
        }
    }

    // 停止监听网络信号
    public void stopListen() {
        if (mContext != null) {
            mContext.unregisterReceiver(mNetworkReceiver);
        } else {
            Log.e(TAG, "context is null and stopHomeListen fail");
        }
    }

    // 通过ConnectivityManager获取网络状态
    private int getNetworkType() {
        // Returns -1 when there is no active network or it is not connected. A connected network
        // of any type other than mobile, Wi-Fi or Ethernet also falls through to -1 and is treated
        // as a disconnect.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NETWORD_ETHERNET;
            }
        }
        return NETWORK_NONE;
    }

    // Network监听接口
    public interface NetworkListener {
        /**
         * state is always 0 (mobile), 1 (Wi-Fi) or 2 (Ethernet), because -1 is routed to
         * onNetworkDisconnect instead.
         */
        void onNetworkChange(int state);

        void onNetworkDisconnect();
    }

    // Network监听广播，回调NetworkListener
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int networkType = getNetworkType();
                // -2 表示尚未记录过网络状态，首次广播只记录不回调
                if (oldNetworkType != -2 && oldNetworkType != networkType) {
                    // Example: the first broadcast on Wi-Fi records 1 with no callback. A switch
                    // to mobile gives 1 != 0 and calls onNetworkChange(0). Losing the network then
                    // gives -1 and calls onNetworkDisconnect. A repeated broadcast with an
                    // unchanged type calls nothing.
                    Log.i(TAG, "network state change, networkType:" + networkType);
                    if (networkType != NETWORK_NONE) {
                        mNetworkListener.onNetworkChange(networkType);
                    } else {
                        mNetworkListener.onNetworkDisconnect();
                    }
                }
                // The type is recorded on every connectivity broadcast, including the first and
                // unchanged ones, so each comparison is against the latest state.
                oldNetworkType = networkType;
            }
        }
    }

}
