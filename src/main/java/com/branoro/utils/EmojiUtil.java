package com.branoro.utils;

/**
 * Counts the emoji of a text.
 */
public class EmojiUtil {

    private EmojiUtil() {
    }

    /** How many emoji (code points outside the basic plane, or symbols of U+2600-27BF) the text has. */
    public static int getEmojis(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27BF)) {
                count++;
            }
            i += Character.charCount(cp);
        }
        return count;
    }
}
