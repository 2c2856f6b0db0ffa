package com.branoro.commonui.util;

import com.branoro.common.sdk.util.AlgorithmUtil;

public final class MD5Util {

    private MD5Util() {
    }

    /** The MD5 of the text's UTF-8 bytes, 32 lower-case hex digits. */
    public static String getMd5(String text) {
        return AlgorithmUtil.MD5.toMD5(text == null ? "" : text);
    }
}
