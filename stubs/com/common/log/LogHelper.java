/*
 * Stand-in for the logging library com.common.log (not served by any registry), used by the BLE
 * lock strategy (com.dranoto). Formats with String.format and writes to android.util.Log.
 */
package com.common.log;

import android.util.Log;

public final class LogHelper {

    private final String tag;

    private LogHelper(String tag) {
        this.tag = tag;
    }

    public static LogHelper tag(String tag) {
        return new LogHelper(tag);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void info(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void exception(Throwable e, String msg) {
        Log.e(tag, msg, e);
    }
}
