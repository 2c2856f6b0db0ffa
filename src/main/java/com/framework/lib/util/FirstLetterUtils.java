package com.framework.lib.util;

import java.nio.charset.Charset;

/**
 * The first letter of a word: the letter itself for Latin text, the initial of the pinyin for a
 * common (GB2312 level-1) Chinese character, found by its place in the GB2312 table, which is
 * ordered by pinyin.
 */
public final class FirstLetterUtils {

    /** GB2312 area-position codes where each initial's characters begin. */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String[] LETTERS = {"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

    private FirstLetterUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The lower-case initial of the first character, or "" when it has none.
     */
    public static String getFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        char c = text.charAt(0);
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toLowerCase(c)) : "";
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (bytes.length < 2) {
                return "";
            }
            int secPos = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
            for (int i = 0; i < LETTERS.length; i++) {
                if (secPos >= SEC_POS[i] && secPos < SEC_POS[i + 1]) {
                    return LETTERS[i];
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
