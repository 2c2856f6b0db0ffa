/*
 * Reports whether a reboot request succeeded, judged from the first byte of the reply body.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class RebootResult extends DeviceDataResult {
    private boolean isSuccess = false;

    public boolean isSuccess() {
        return isSuccess;
    }

    public static RebootResult parseDataBytes(byte[] bytes) {
        RebootResult result = null;
        if (bytes != null && bytes.length > 0) {
            result = new RebootResult();
            // Only a first byte of 0 counts as success and any other value leaves isSuccess false;
            // a null or empty body returns null instead.
            if (bytes[0] == 0) {
                result.isSuccess = true;
            }
        }
        return result;
    }

    @Override
    public RebootResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }

}
