package com.garvira.comm;

import android.util.Log;

import com.garvira.PLog;

/**
 * Log with a fixed prefix per part of the SDK ("[NC]", "[ID]"). level is the lowest
 * android.util.Log priority printed, shared by all loggers and PLog.
 */
public class SPLog {
    public static int level = Log.VERBOSE;

    private final String mPrefix;

    private SPLog(String prefix) {
        mPrefix = prefix == null ? "" : prefix;
    }

    public static SPLog getLogp(String prefix) {
        return new SPLog(prefix);
    }

    /** Names as the core library reports them: trace, debug, info, warn, error. Others are ignored. */
    public static void setLevelByName(String name) {
        if ("trace".equalsIgnoreCase(name)) level = Log.VERBOSE;
        else if ("debug".equalsIgnoreCase(name)) level = Log.DEBUG;
        else if ("info".equalsIgnoreCase(name)) level = Log.INFO;
        else if ("warn".equalsIgnoreCase(name)) level = Log.WARN;
        else if ("error".equalsIgnoreCase(name)) level = Log.ERROR;
    }

    public void v(String fmt, Object... args) { print(Log.VERBOSE, fmt, args); }

    public void d(String fmt, Object... args) { print(Log.DEBUG, fmt, args); }

    public void i(String fmt, Object... args) { print(Log.INFO, fmt, args); }

    public void v(Throwable e) { print(Log.VERBOSE, Log.getStackTraceString(e)); }

    public void d(Throwable e) { print(Log.DEBUG, Log.getStackTraceString(e)); }

    public void i(Throwable e) { print(Log.INFO, Log.getStackTraceString(e)); }

    private void print(int priority, String fmt, Object... args) {
        if (priority < level) return;
        String text = PLog.format(fmt, args);
        // A trailing Throwable argument is printed with its trace.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            text += "\n" + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        Log.println(priority, PLog.TAG, mPrefix + " " + text);
    }
}
