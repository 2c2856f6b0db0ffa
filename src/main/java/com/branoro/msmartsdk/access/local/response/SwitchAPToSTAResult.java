/*
 * Keeps the first byte of the reply body as the mode value of an AP-to-STA switch result.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class SwitchAPToSTAResult extends DeviceDataResult {

    private byte mode;

    public byte getMode() {
        return mode;
    }

    public static SwitchAPToSTAResult parseDataBytes(byte[] bytes) {
        SwitchAPToSTAResult result = null;
        // A null or empty body gives a null result, so callers must check for null before calling
        // getMode.
        if (bytes != null && bytes.length > 0) {
            result = new SwitchAPToSTAResult();
            result.mode = bytes[0];
        }
        return result;
    }

    @Override
    public SwitchAPToSTAResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }

}
