package com.drarezo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/** Applies the language the user chose (see the common SDK's LocaleHelper) to a context. */
public class LocaleHelper extends com.branoro.common.sdk.util.LocaleHelper {

    protected LocaleHelper() {
    }

    /** The context with the chosen language applied to its resources. */
    public static Context onAttach(Context context) {
        return applyLanguage(context, getLanguage(context));
    }

    protected static Context applyLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The application's own resources follow too, for code that reads them directly.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context.createConfigurationContext(configuration);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
