package com.framework.lib.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 (no line wraps).
 */
public final class EncodeUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private EncodeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static byte[] base64Encode(String input) {
        return base64Encode(input.getBytes(UTF_8));
    }

    public static byte[] base64Encode(byte[] input) {
        return Base64.encode(input, Base64.NO_WRAP);
    }

    public static String base64Encode2String(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
