/*
 * Static wrappers over the SharedPreferences that AppPrefs.getPreferences returns; each write
 * opens an editor and finishes with apply, which updates memory at once and writes to disk in the
 * background. The instance from getInstance carries no state, since every method is static.
 */
package com.dranoto.smartlife.sdk.storage;

import com.dranoto.smartlife.sdk.core.prefs.AppPrefs;

public class SharedPrefs {
    private static SharedPrefs instance;

    private SharedPrefs() {
    }

    /**
     * The caller's default is returned when the key is absent.
     */
    public static long getLong(String key, long defaultValue) {
        return AppPrefs.getPreferences().getLong(key, defaultValue);
    }

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    public static String getString(String key, String defaultStr) {
        return AppPrefs.getPreferences().getString(key, defaultStr);
    }

    public static void putBoolean(String key, boolean value) {
        AppPrefs.getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A key never written reads as false.
     */
    public static boolean getBoolean(String key) {
        return AppPrefs.getPreferences().getBoolean(key, false);
    }

    public static void putLong(String key, long value) {
        AppPrefs.getPreferences().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        AppPrefs.getPreferences().edit().putString(key, value).apply();
    }
}
