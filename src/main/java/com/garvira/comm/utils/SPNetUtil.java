package com.garvira.comm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.garvira.comm.app.SPApplication;

import java.net.InetAddress;

/**
 * Network state and addresses.
 */
public class SPNetUtil {
    public static final String EMPTY_MAC = "00:00:00:00:00:00";

    /** The Wi-Fi MAC address; EMPTY_MAC when it cannot be read. A null context uses the app's. */
    public static String getWifiMac(Context context) {
        try {
            Context ctx = context != null ? context : SPApplication.appContext();
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info != null ? info.getMacAddress() : null;
            return mac != null ? mac : EMPTY_MAC;
        } catch (Exception ex) {
            return EMPTY_MAC;
        }
    }

    /** True for no address, all zeros, or the fixed address Android reports without permission. */
    public static boolean isEmptyWifiMAC(String mac) {
        return mac == null || mac.trim().length() == 0 || EMPTY_MAC.equals(mac)
                || "02:00:00:00:00:00".equals(mac);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }

    /** Throws when called on the main thread, where blocking network calls are not allowed. */
    public static void networkOnMainThreadException() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
    }

    /** An address for hostname without a DNS lookup; null when ip is not IPv4 text. */
    public static InetAddress buildInet4Address(String hostname, String ip) {
        try {
            long v = SPIPUtil.ipToLong(ip);
            byte[] b = {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
            return SPIPUtil.isIPv4(ip) ? InetAddress.getByAddress(hostname, b) : null;
        } catch (Exception ex) {
            return null;
        }
    }
}
