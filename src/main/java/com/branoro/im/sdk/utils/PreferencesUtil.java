package com.branoro.im.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file ("im_pref", shared with MIMClient's last-login time).
 */
public class PreferencesUtil {
    private static final String NAME = "im_pref";
    private static final String KEY_USERNAME = "username";
    private static SharedPreferences preferences;

    private PreferencesUtil() {
    }

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveUsername(String username) {
        if (preferences != null) {
            preferences.edit().putString(KEY_USERNAME, username).apply();
        }
    }

    public static String getUsername() {
        return preferences == null ? null : preferences.getString(KEY_USERNAME, null);
    }

    public static void put(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static String get(String key) {
        return preferences == null ? null : preferences.getString(key, null);
    }
}

