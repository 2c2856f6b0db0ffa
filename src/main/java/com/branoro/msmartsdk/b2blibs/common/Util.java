package com.branoro.msmartsdk.b2blibs.common;

import android.net.wifi.ScanResult;

import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * B2B 层日志用的转换工具
 */
public final class Util {

    private Util() {
    }

    public static String bytesToSpaceHexString(byte[] bytes) {
        return com.branoro.msmartsdk.common.utils.Util.bytesToSpaceHexString(bytes);
    }

    public static String covertScanResultToString(ScanResult scanResult) {
        if (scanResult == null) {
            return null;
        }
        return "ScanResult{SSID='" + scanResult.SSID + "', BSSID='" + scanResult.BSSID
                + "', capabilities='" + scanResult.capabilities + "', level=" + scanResult.level + '}';
    }

    public static String convertMSmartEventToString(MSmartEvent event) {
        return event == null ? null : event.toString();
    }
}
