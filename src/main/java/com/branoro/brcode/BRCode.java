package com.branoro.brcode;

import com.branoro.brcode.handler.AppHandler;

/**
 * The code scanner's hand-over: a scanned code that no caller waits for goes to the handler the
 * app set at start.
 */
public class BRCode {
    private static AppHandler defaultHandler;

    public static void setDefaultHandler(AppHandler handler) {
        defaultHandler = handler;
    }

    /** Returns false when the app set no handler. */
    public static boolean handle(String result) {
        if (defaultHandler == null) {
            return false;
        }
        defaultHandler.handler(result);
        return true;
    }
}
