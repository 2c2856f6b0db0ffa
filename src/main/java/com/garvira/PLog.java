package com.garvira;

import android.util.Log;

import com.garvira.comm.SPLog;

import java.util.Locale;

/**
 * The SDK's plain log: printf-style messages under the "sportal" tag, filtered by SPLog.level.
 */
public class PLog {
    public static final String TAG = "sportal";

    public static void v(String fmt, Object... args) { print(Log.VERBOSE, fmt, args); }

    public static void d(String fmt, Object... args) { print(Log.DEBUG, fmt, args); }

    public static void i(String fmt, Object... args) { print(Log.INFO, fmt, args); }

    public static void v(Throwable e) { print(Log.VERBOSE, Log.getStackTraceString(e)); }

    static void print(int priority, String fmt, Object... args) {
        if (priority < SPLog.level) return;
        Log.println(priority, TAG, format(fmt, args));
    }

    /** A message whose arguments do not fit its format is printed unformatted. */
    public static String format(String fmt, Object... args) {
        if (fmt == null) return "null";
        if (args == null || args.length == 0) return fmt;
        try {
            return String.format(Locale.ENGLISH, fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }
}
