package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.IMMessage;

/**
 * The server's clock as seen from here: the local clock plus the offset the last online
 * message showed.
 */
public class IMTime {
    private static volatile long offset;

    private IMTime() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * An online message was stamped by the server just now: take the difference as the offset.
     */
    public static void fix(IMMessage message) {
        if (message != null && message.getTimestamp() > 0) {
            offset = message.getTimestamp() - System.currentTimeMillis();
        }
    }
}
