/*
 * Reads a device type and sub-type from an A0 reply whose WifiDatagram body wraps a UartDatagram.
 * The override unwraps that frame and passes its body to the static parser, and either step can
 * yield null.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;

public class GetA0InfoResult extends DeviceDataResult {

    private byte deviceType;
    private short deviceSubType;

    public short getDeviceSubType() {
        return deviceSubType;
    }

    public static GetA0InfoResult parseDataBytes(byte[] bytes) {
        GetA0InfoResult result = null;
        // At least four bytes are needed because index 3 is read; byte 0 is not used.
        if (bytes != null && bytes.length > 3) {
            result = new GetA0InfoResult();
            result.deviceType = bytes[1];
            // little-endian: bytes[3] is the high byte, bytes[2] the low byte
            result.deviceSubType = (short) ((short) (bytes[3]) << 8 | (bytes[2] & 0xFF));
        }

        return result;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    @Override
    public GetA0InfoResult parseDataBytes(WifiDatagram datagram) {
        GetA0InfoResult result = null;
        byte[] datas = datagram.getBody();
        UartDatagram uartDatagram = UartDatagram.fromDataBytes(datas);
        // When the inner frame cannot be parsed, the result stays null and the static parser is
        // never called.
        if (uartDatagram != null) {
            result = parseDataBytes(uartDatagram.getBody());
        }
        return result;
    }

}
