package com.branoro.msmartsdk.common.network.network;

import android.net.wifi.WifiInfo;

/**
 * Wi-Fi 连接状态监听，在主线程回调
 */
public interface WifiNetworkEventListener {

    void onWifiConnected(WifiInfo wifiInfo);

    void onWifiDisconnected(WifiInfo wifiInfo);
}
