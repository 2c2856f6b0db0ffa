package com.branoro.im.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class SecurityUtil {
    private SecurityUtil() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
