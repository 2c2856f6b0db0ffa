/*
 * Reads a write-Wi-Fi-config reply in which the first body byte is the result and an optional
 * second byte gives the failure reason.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class WriteWifiCfgResult extends DeviceDataResult {
    public byte result;
    public byte failReason;

    public byte getResult() {
        return result;
    }

    public byte getFailReason() {
        return failReason;
    }

    public static WriteWifiCfgResult parseDataBytes(byte[] bytes) {
        WriteWifiCfgResult result = null;
        if (bytes != null && bytes.length != 0) {
            result = new WriteWifiCfgResult();
            result.result = bytes[0];
            // A one-byte body is accepted; failReason then stays 0, so it carries meaning only
            // when the body had a second byte.
            if (bytes.length > 1) {
                result.failReason = bytes[1];
            }
        }
        return result;
    }

    @Override
    public WriteWifiCfgResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }
}
