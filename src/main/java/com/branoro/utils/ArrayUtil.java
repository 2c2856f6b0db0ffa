package com.branoro.utils;

/**
 * Whether an array holds a value.
 */
public class ArrayUtil {

    private ArrayUtil() {
    }

    public static boolean contain(String[] array, String value) {
        if (array != null) {
            for (String item : array) {
                if (item == null ? value == null : item.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean contain(Integer[] array, int value) {
        if (array != null) {
            for (Integer item : array) {
                if (item != null && item == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
