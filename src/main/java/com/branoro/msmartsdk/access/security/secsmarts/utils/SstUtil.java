package com.branoro.msmartsdk.access.security.secsmarts.utils;

/**
 * Sst 安全模块的字节工具
 */
public final class SstUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SstUtil() {
    }

    /**
     * 字节数组转小写十六进制文本；null 返回 null
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * 十六进制文本（大小写均可）转字节数组；null 返回 null
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /**
     * 逐字节异或，长度取两者中较短的
     */
    public static byte[] xor(byte[] a, byte[] b) {
        int len = Math.min(a.length, b.length);
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /**
     * b 以 a 的全部字节开头时为 true
     */
    public static boolean compareBytes(byte[] a, byte[] b) {
        if (a == null || b == null || b.length < a.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
