package com.raltero.open.door.utils;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.raltero.open.door.exception.SegiDoorSystemException;

import java.util.List;

/**
 * Joins and leaves a Wi-Fi door's access point.
 */
public final class WifiHelper {

    private WifiHelper() {
    }

    private static String quoted(String ssid) {
        return "\"" + ssid + "\"";
    }

    private static WifiConfiguration findConfigured(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration config : configs) {
                if (quoted(ssid).equals(config.SSID) || ssid.equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Adds the door's network (WPA with the given password, open when the password is empty),
     * replacing an earlier entry for the same SSID, and asks to connect to it. Returns the network
     * id; throws when the network cannot be added or enabled.
     */
    public static int connectBySSIDAndPassword(WifiManager wifiManager, String ssid, String password) {
        if (ssid == null || ssid.length() == 0) {
            throw new SegiDoorSystemException("ssid is empty");
        }
        WifiConfiguration old = findConfigured(wifiManager, ssid);
        if (old != null) {
            wifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (password == null || password.length() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            throw new SegiDoorSystemException("cannot add wifi network " + ssid);
        }
        if (!wifiManager.enableNetwork(networkId, true)) {
            throw new SegiDoorSystemException("cannot enable wifi network " + ssid);
        }
        return networkId;
    }

    /**
     * Forgets the door's network; nothing happens when it is not configured.
     */
    public static void disConnect(WifiManager wifiManager, String ssid) {
        if (wifiManager == null) {
            return;
        }
        WifiConfiguration config = findConfigured(wifiManager, ssid);
        if (config != null) {
            wifiManager.disableNetwork(config.networkId);
            wifiManager.removeNetwork(config.networkId);
        }
    }

    /**
     * The gateway of the current Wi-Fi link as dotted text, "0.0.0.0" when there is none.
     */
    public static String getGateway(WifiManager wifiManager) {
        DhcpInfo info = wifiManager == null ? null : wifiManager.getDhcpInfo();
        int gateway = info == null ? 0 : info.gateway;
        return (gateway & 0xFF) + "." + (0xFF & gateway >> 8) + "." + (0xFF & gateway >> 16) + "." + (0xFF & gateway >> 24);
    }

    public static boolean isWifiConnected(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
