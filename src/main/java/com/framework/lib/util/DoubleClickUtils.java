package com.framework.lib.util;

/**
 * Tells a second click within a short time from the first.
 */
public final class DoubleClickUtils {

    private static final int DEFAULT_INTERVAL = 500;
    private static long sLastClickTime;

    private DoubleClickUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isMuitClick() {
        return isMuitClick(DEFAULT_INTERVAL);
    }

    /**
     * True when the last click was less than interval ms ago; each call counts as a click.
     */
    public static synchronized boolean isMuitClick(int interval) {
        long now = android.os.SystemClock.elapsedRealtime();
        boolean multi = sLastClickTime != 0 && now - sLastClickTime < interval;
        sLastClickTime = now;
        return multi;
    }
}
