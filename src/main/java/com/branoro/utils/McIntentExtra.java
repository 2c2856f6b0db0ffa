/*
 * Holds an intent extra key constant whose value is "all".
 */
package com.branoro.utils;

public class McIntentExtra {
    public static final String EXTRA_AT_ALL = "all";
}
