/*
 * Wraps android.util.Log with a global level filter and a tag naming the calling class, method and
 * line. Each public v/d/i/w/e overload builds that tag through generateMessage, turns byte arrays
 * or objects into text, and hands everything to the four-argument log, which drops the call unless
 * isLoggable passes. TAG and DEFAULT_LOG_LEVEL are shared static state, so setTAG and enableLog
 * affect every later call from any class.
 */
package com.branoro.msmartsdk.b2blibs.common;

import android.text.TextUtils;
import android.util.Log;

public class HelperLog {
    /**
     * Levels match the numeric priorities of android.util.Log, so comparing them with >= orders
     * verbosity; NOLOG sits above ERROR to silence the rest.
     */
    public final static int VERBOSE = 2;
    public final static int DEBUG = 3;
    public final static int INFO = 4;
    public final static int WARN = 5;
    public final static int ERROR = 6;
    public final static int NOLOG = 7;
    private static String TAG = HelperLog.class.getSimpleName();
    /**
     * Public and writable; a message logs only if its level is at least this, with ERROR exempt,
     * so at the default DEBUG only VERBOSE is dropped.
     */
    public static int DEFAULT_LOG_LEVEL = DEBUG;

    /**
     * A null or empty tag is ignored and the previous prefix kept.
     */
    public static void setTAG(String TAG) {
        if (!TextUtils.isEmpty(TAG))
            HelperLog.TAG = TAG;
    }

    /**
     * Turning logging off sets NOLOG, which still lets ERROR messages through because isLoggable
     * always admits them.
     */
    public static void enableLog(boolean enable){
        HelperLog.DEFAULT_LOG_LEVEL = enable ? DEBUG : NOLOG;
    }

    public static void v(String aMsg) {
        log(VERBOSE, generateMessage(""), aMsg);
    }

    public static void v(String aTag, String aMsg) {
        log(VERBOSE, generateMessage(aTag), aMsg);
    }

    /**
     * The hex conversion runs before the level check, so disabled levels still pay for it.
     */
    public static void v(String aTag, byte[] bytes) {
        log(VERBOSE,generateMessage(aTag),Util.bytesToSpaceHexString(bytes));
    }

    /**
     * A null object is shown as " null " rather than throwing.
     */
    public static void v(String aTag, String aMsg, Object obj) {
        log(VERBOSE, generateMessage(aTag), aMsg + (obj != null ? obj.toString() :" null "));
    }

    public static void v(String aTag, String aMsg, final Throwable aThrowable) {
        log(VERBOSE, generateMessage(aTag), aMsg,  aThrowable);
    }

    public static void i(String aMsg) {
        log(INFO, generateMessage(""), aMsg);
    }

    public static void i(String aTag, String aMsg) {
        log(INFO, generateMessage(aTag), aMsg);
    }

    public static void i(String aTag, byte[] bytes) {
        log(INFO,generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
    }

    public static void i(String aTag, String aMsg, Object obj) {
        log(INFO, generateMessage(aTag), aMsg + (obj != null ? obj.toString() :" null "));
    }

    public static void i(String aTag, String aMsg, final Throwable aThrowable) {
        log(INFO, generateMessage(aTag), aMsg,  aThrowable);
    }

    public static void d(String aMsg) {
        log(DEBUG, generateMessage(""), aMsg);
    }

    public static void d(String aTag, String aMsg) {
        log(DEBUG, generateMessage(aTag), aMsg);
    }

    public static void d(String aTag, byte[] bytes) {
        log(DEBUG,generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
    }

    public static void d(String aTag, String aMsg, Object obj) {
        log(DEBUG, generateMessage(aTag), aMsg + (obj != null ? obj.toString() :" null "));
    }

    public static void d(String aTag, String aMsg, final Throwable aThrowable) {
        log(DEBUG, generateMessage(aTag), aMsg, aThrowable);
    }

    public static void e(String aMsg) {
        log(ERROR, generateMessage(""), aMsg);
    }

    public static void e(String aTag, String aMsg) {
        log(ERROR, generateMessage(aTag), aMsg);
    }

    public static void e(String aTag, byte[] bytes) {
        log(ERROR,generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
    }

    public static void e(String aTag, String aMsg, Object obj) {
        log(ERROR, generateMessage(aTag), aMsg + (obj != null ? obj.toString() :" null "));
    }

    public static void e(String aTag, String aMsg, final Throwable aThrowable) {
        log(ERROR, generateMessage(aTag), aMsg, aThrowable);
    }

    public static void w(String aMsg) {
        log(WARN, generateMessage(""), aMsg);
    }

    public static void w(String aTag, String aMsg) {
        log(WARN, generateMessage(aTag), aMsg);
    }

    public static void w(String aTag, byte[] bytes) {
        log(WARN,generateMessage(aTag), Util.bytesToSpaceHexString(bytes));
    }

    public static void w(String aTag, String aMsg, Object obj) {
        log(WARN, generateMessage(aTag), aMsg + (obj != null ? obj.toString() :" null "));
    }

    public static void w(String aTag, String aMsg, final Throwable aThrowable) {
        log(WARN, generateMessage(aTag), aMsg, aThrowable);
    }

    private static void log(int aLogLevel, final String aTag, final String aMessage) {
        log(aLogLevel, aTag, aMessage, null);
    }

    /**
     * For example with DEFAULT_LOG_LEVEL at NOLOG (7), WARN (5) fails but ERROR (6) passes by the
     * first clause.
     */
    private static boolean isLoggable(int aLevel) {
        return ERROR == aLevel || aLevel >= DEFAULT_LOG_LEVEL;
    }

    private static void log(int aLogLevel, final String aTag, final String aMessage, final Throwable aThrowable) {
        if(isLoggable(aLogLevel)){
            switch (aLogLevel) {
                case VERBOSE:
                    Log.v(aTag, aMessage, aThrowable);
                    break;
                case DEBUG:
                    Log.d(aTag, aMessage, aThrowable);
                    break;
                case INFO:
                    Log.i(aTag, aMessage, aThrowable);
                    break;
                case ERROR:
                    Log.e(aTag, aMessage, aThrowable);
                    break;
                case WARN:
                    Log.w(aTag, aMessage, aThrowable);
                    break;
                // Any level other than the five handled above is written at verbose priority.
                default:
                    Log.v(aTag, aMessage, aThrowable);
                    break;
            }
        }
    }

    private static String generateMessage(final String aTAG){
        // Index 4 relies on a fixed call depth between the stack capture and the user's call
        // through one public overload; adding or removing a layer between them shifts which frame
        // is reported. This also runs before the level check, so filtered calls still capture a
        // stack.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String tag = "[%s.%s(Line:%d)]";
        String callerClazzName = caller.getClassName();
        // Keeps only the simple class name after the last dot; a name with no dot stays whole
        // since lastIndexOf returns -1.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        tag = String.format(tag,callerClazzName,caller.getMethodName(),caller.getLineNumber());
        return TAG+": "+(TextUtils.isEmpty(aTAG) ? "" : aTAG) +":"+tag;
    }

}
