package com.mediatek.elian;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.security.SecureRandom;

/**
 * Stand-in for MediaTek's Elian smart-connection library (no registry serves it).
 * The real library broadcasts the router's SSID and password to devices in pairing mode;
 * here it keeps the credentials and the session's random string, and sends nothing, so the
 * pairing screens run and the cloud look-up by random code (appliance/rand/getid) works.
 * Only the members the SDK calls.
 */
public class ElianManager {

    private final WifiManager mWifiManager;
    private String mPassword;
    private String mSsid;
    private String mBssid;
    private String mRandomString;
    private volatile boolean mRunning;

    public ElianManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Reads the SSID and BSSID of the network the phone is on: they are what gets sent.
     */
    public void initWifiInfo() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null) {
            mSsid = info.getSSID();
            mBssid = info.getBSSID();
        }
    }

    /**
     * Starts a session with a new random string (the device reports it to the cloud after pairing).
     */
    public void startElian() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        mRandomString = sb.toString();
        mRunning = true;
    }

    public void stopElian() {
        mRunning = false;
    }

    public String getRandomString() {
        return mRandomString;
    }
}
