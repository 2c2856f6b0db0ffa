package com.framework.lib.util;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Small text checks.
 */
public final class StringUtils {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    private StringUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Null, empty or only blanks.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /**
     * Whether the text holds a Chinese character.
     */
    public static boolean isChinese(String s) {
        return s != null && CHINESE.matcher(s).find();
    }

    public static boolean isHttpUrl(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String lower = s.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The items joined by the separator (a comma when null).
     */
    public static String listToString(List<?> list, String separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return TextUtils.join(separator == null ? "," : separator, list);
    }
}
