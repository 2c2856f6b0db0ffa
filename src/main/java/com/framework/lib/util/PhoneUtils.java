package com.framework.lib.util;

import android.content.res.Configuration;

import com.framework.lib.application.FrameworkInitializer;

/**
 * Facts about the device.
 */
public final class PhoneUtils {

    private PhoneUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * A large or extra-large screen.
     */
    public static boolean isTablet() {
        return (FrameworkInitializer.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
