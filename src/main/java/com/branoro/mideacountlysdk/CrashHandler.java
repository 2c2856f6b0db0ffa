package com.branoro.mideacountlysdk;

import android.util.Log;

/**
 * Reports an uncaught exception to the data server (topic erro_msg_report), then hands it to the
 * handler that was there before.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Countly.sharedInstance().crashReport(Log.getStackTraceString(throwable));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
