package com.framework.lib.log;

import android.util.Log;

/**
 * Debug and error logging to logcat, switched by getConfig(); the *2 variants log under the
 * calling class's name as tag.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Framework";
    private static final Config CONFIG = new Config();

    private Logger() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(Object msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void e(Object msg) {
        log(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, Object msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void d2(Object msg) {
        log(Log.DEBUG, callerTag(), msg);
    }

    public static void e2(Object msg) {
        log(Log.ERROR, callerTag(), msg);
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            String className = stack[2].getClassName();
            return className.substring(className.lastIndexOf('.') + 1);
        }
        return DEFAULT_TAG;
    }

    private static void log(int priority, String tag, Object msg) {
        if (!CONFIG.logSwitch || !CONFIG.consoleSwitch) {
            return;
        }
        String text;
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = String.valueOf(msg);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }

    public static class Config {
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;

        private Config() {
        }

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }
    }
}
