package com.branoro.commonui.util;

import android.content.Context;

/** Switches the app's language; getLanguage and onAttach come from the classes it extends. */
public class LocaleHelper extends com.drarezo.util.LocaleHelper {

    protected LocaleHelper() {
    }

    /** Keeps the language ("en", "zh", "ja", ...) and applies it to the context's resources. */
    public static Context setLocale(Context context, String language) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language).commit();
        return applyLanguage(context, language);
    }
}
