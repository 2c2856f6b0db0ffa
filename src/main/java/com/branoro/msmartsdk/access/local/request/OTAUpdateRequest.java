/*
 * Builds the payload of an OTA update request: one reserved byte, followed by the ip value in
 * big-endian order when ip is not zero.
 */
package com.branoro.msmartsdk.access.local.request;

public class OTAUpdateRequest {

    private byte reserved;                  // 保留字段
    private int ip = 0;

    public byte[] toBytes() {
        byte[] bytes = null;
        // With ip 0x0A000001, the result is the five bytes {0, 0x0A, 0x00, 0x00, 0x01}.
        if (ip == 0) {
            bytes = new byte[]{reserved};
        } else {
            bytes = new byte[5];
            bytes[0] = reserved;
            bytes[bytes.length - 1] = (byte) (ip & 0xFF);
            bytes[bytes.length - 2] = (byte) ((ip >> 8) & 0xFF);
            bytes[bytes.length - 3] = (byte) ((ip >> 16) & 0xFF);
            bytes[bytes.length - 4] = (byte) ((ip >> 24) & 0xFF);
        }
        return bytes;
    }
}
