package com.branoro.msmartsdk.b2blibs.common.network;

import android.net.NetworkInfo;

/**
 * 网络连接变化监听
 */
public interface NetworkEventListener {

    void onNetworkConnected(NetworkInfo networkInfo);

    void onNetworkDisconnected(NetworkInfo networkInfo);

    void onNetworkChanged(NetworkInfo preNetworkInfo, NetworkInfo newNetworkInfo);
}
