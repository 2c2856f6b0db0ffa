package com.dranoto.smartlife.common.util;

public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * The first four bytes as a big-endian int: {0, 1, 2, 3} gives 0x00010203.
     */
    public static int toInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }
}
