package com.branoro.common.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The language the user chose for the app. It is kept in the preferences file {@link #PREF}
 * under {@link #KEY_LANGUAGE} (written by com.branoro.commonui.util.LocaleHelper.setLocale);
 * with no choice made, the system's language is used.
 */
public class LocaleHelper {

    public static final String PREF = "locale_helper";
    public static final String KEY_LANGUAGE = "selected_language";

    protected LocaleHelper() {
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }
}
