/*
 * Turns the first byte of an OTA update reply into a status code to compare with the byte
 * constants here.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class OTAUpdateResult extends DeviceDataResult {

    /**
     * SUCCESS is 0, and the error codes run from 100 to 108.
     */
    public static byte SUCCESS = 0;
    public static byte UNKOWN_MESSAGE = 100;
    public static byte NOT_FIND_FILE = 101;
    public static byte DOWNLOAD_ERROR = 102;
    public static byte FILE_CHECKSUM_ERROR = 103;
    public static byte TFTP_TIMEOUI = 104;
    public static byte BAD_FILE_NAME = 105;
    public static byte NONSUPPORT_PROTOCOL = 106;
    public static byte INVALID_PARTITION = 107;
    public static byte IMAGE_HDR_ERROR = 108;

    private byte status;

    public static OTAUpdateResult parseDataBytes(byte[] bytes) {
        // Never returns null: a null or empty body still yields an instance whose status stays 0,
        // which equals SUCCESS.
        OTAUpdateResult result = new OTAUpdateResult();
        if (bytes != null && bytes.length > 0) {
            result.status = bytes[0];
        }

        return result;
    }

    public byte getStatus() {
        return status;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }

}
