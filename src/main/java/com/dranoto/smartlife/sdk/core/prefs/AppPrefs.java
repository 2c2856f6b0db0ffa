package com.dranoto.smartlife.sdk.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock SDK's own preferences file; init runs when the SDK is created.
 */
public final class AppPrefs {

    private static SharedPreferences preferences;

    private AppPrefs() {
    }

    public static synchronized void init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("smartlife_sdk", Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            throw new IllegalStateException("lock SDK not created");
        }
        return preferences;
    }
}
