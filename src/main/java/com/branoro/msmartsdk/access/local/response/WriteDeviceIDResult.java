/*
 * Turns the whole body of a write-device-ID reply into a hex string, which is kept as the device
 * ID.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

public class WriteDeviceIDResult extends DeviceDataResult {

    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public static WriteDeviceIDResult parseDataBytes(byte[] bytes) {
        WriteDeviceIDResult result = null;
        if (bytes != null && bytes.length != 0) {
            result = new WriteDeviceIDResult();
            // The whole body is converted, not a fixed-length slice; a null or empty body returns
            // null before Util is called.
            result.deviceID = Util.bytesToHexString(bytes);
        }
        return result;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }
}
