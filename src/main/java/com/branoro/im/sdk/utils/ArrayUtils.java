package com.branoro.im.sdk.utils;

import android.text.TextUtils;

public class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * True when the array holds a string equal to value; a null array holds nothing.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (TextUtils.equals(item, value)) {
                return true;
            }
        }
        return false;
    }
}
