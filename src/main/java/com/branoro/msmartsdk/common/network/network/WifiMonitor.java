package com.branoro.msmartsdk.common.network.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.b2blibs.common.network.OnGetScanResultEventListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Wi-Fi 操作：开关、扫描、连接热点、查询当前连接
 */
public class WifiMonitor {

    /**
     * 热点的加密方式
     */
    public enum SecurityType {
        SECURITY_TYPE_NONE,
        SECURITY_TYPE_WEP,
        SECURITY_TYPE_PSK,
        SECURITY_TYPE_EAP
    }

    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    private final Set<OnGetScanResultEventListener> mScanResultListeners = new CopyOnWriteArraySet<>();

    WifiMonitor(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public boolean enableWifi() {
        return mWifiManager.setWifiEnabled(true);
    }

    public boolean isWifiConnected() {
        NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public WifiInfo getConnectWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public List<ScanResult> getScanResultList() {
        return mWifiManager.getScanResults();
    }

    public void startScanWifiAccessPoint() {
        mWifiManager.startScan();
    }

    /**
     * 由 capabilities 文本（如 "[WPA2-PSK-CCMP][ESS]"）判断加密方式
     */
    public SecurityType parseCapability(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) {
            return SecurityType.SECURITY_TYPE_NONE;
        }
        if (capabilities.contains("WEP")) {
            return SecurityType.SECURITY_TYPE_WEP;
        } else if (capabilities.contains("PSK")) {
            return SecurityType.SECURITY_TYPE_PSK;
        } else if (capabilities.contains("EAP")) {
            return SecurityType.SECURITY_TYPE_EAP;
        }
        return SecurityType.SECURITY_TYPE_NONE;
    }

    public int connectWifiAccessPoint(ScanResult scanResult, Bundle extraData) {
        return connectWifiAccessPoint(scanResult.SSID, parseCapability(scanResult.capabilities), extraData);
    }

    /**
     * 添加并启用热点配置，返回网络ID，失败返回 -1。extraData 中 "password" 为热点密码。
     */
    public int connectWifiAccessPoint(String ssid, SecurityType securityType, Bundle extraData) {
        String password = extraData == null ? null : extraData.getString("password");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        switch (securityType) {
            case SECURITY_TYPE_WEP:
                boolean hexKey = password != null && (password.length() == 10 || password.length() == 26)
                        && password.matches("[0-9A-Fa-f]+");
                config.wepKeys[0] = hexKey ? password : "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case SECURITY_TYPE_PSK:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case SECURITY_TYPE_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int netId = mWifiManager.addNetwork(config);
        if (netId == -1 || !mWifiManager.enableNetwork(netId, true)) {
            return -1;
        }
        return netId;
    }

    public void addOnGetScanResultEventListener(OnGetScanResultEventListener listener) {
        if (listener != null) {
            mScanResultListeners.add(listener);
        }
    }

    public void removeOnGetScanResultEventListener(OnGetScanResultEventListener listener) {
        if (listener != null) {
            mScanResultListeners.remove(listener);
        }
    }

    void notifyScanResult() {
        List<ScanResult> list = getScanResultList();
        for (OnGetScanResultEventListener listener : mScanResultListeners) {
            listener.onResult(list);
        }
    }
}
