package com.branoro.commonui.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;

/** String helpers; setKeywordColor comes from com.drarezo.util.StringUtils. */
public class StringUtil extends com.drarezo.util.StringUtils {

    /** An amount with two decimals: 1 gives "1.00", 0.125 gives "0.13". */
    public static String formatDecimal(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The index letter of a sort key: its first letter in upper case, or "#" when it is no letter. */
    public static String getLetter(String letters) {
        if (TextUtils.isEmpty(letters)) {
            return "#";
        }
        char c = Character.toUpperCase(letters.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** URL-decoded text (UTF-8); the text itself when it is not encoded properly. */
    public static String decodeUtf8(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String listToString(String[] items, char separator) {
        if (items == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /** A duration in seconds as text: "45秒", "3分20秒", "2小时5分". */
    public static String formatDuring(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return hours + "小时" + (minutes > 0 ? minutes + "分" : "");
        }
        if (minutes > 0) {
            return minutes + "分" + (secs > 0 ? secs + "秒" : "");
        }
        return secs + "秒";
    }

    /** At most length characters of the text. */
    public static String sub(String text, int length) {
        if (text == null || text.length() <= length) {
            return text;
        }
        return text.substring(0, length);
    }
}
