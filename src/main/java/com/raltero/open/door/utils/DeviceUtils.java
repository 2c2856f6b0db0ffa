package com.raltero.open.door.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device identity and the digests the door frames are built from.
 */
public final class DeviceUtils {

    /** What Android answers when the real MAC address is hidden. */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    private DeviceUtils() {
    }

    /**
     * The Wi-Fi MAC address, sent as the "deviceid" header.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? UNKNOWN_MAC : mac;
        } catch (Exception e) {
            return UNKNOWN_MAC;
        }
    }

    public static String byteToHexString(byte[] data) {
        return HexUtils.byteToHexString(data);
    }

    /**
     * The 16-character MD5: characters 8 to 23 of the 32-character lowercase hex digest of the
     * UTF-8 text.
     */
    public static String MD516bit(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String hex = HexUtils.byteToHexString(md.digest(text.getBytes("UTF-8")));
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
