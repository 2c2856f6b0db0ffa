/*
 * Reads a Wi-Fi configuration reply and keeps its first body byte as an error code. The RESULT_
 * constants are ints from 0 to 3, so the byte is widened when compared with them.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class WifiConfigResult extends DeviceDataResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED_SSID_INVALID = 1;
    public static final int RESULT_FAILED_PASSWORD_INVALID = 2;
    public static final int RESULT_FAILED_BSSID_INVALID = 3;

    private byte mErrorCode;

    public byte getErrorCode() {
        return mErrorCode;
    }

    public static WifiConfigResult parseDataBytes(byte[] data) {
        WifiConfigResult result = null;
        // Null or zero-length data returns null rather than an instance with code 0, so an absent
        // body never reads as RESULT_SUCCESS.
        if (data != null && data.length != 0) {
            result = new WifiConfigResult();
            result.mErrorCode = data[0];
        }
        return result;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }
}
