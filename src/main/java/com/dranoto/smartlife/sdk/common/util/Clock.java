package com.dranoto.smartlife.sdk.common.util;

/**
 * Wall-clock time of the SDK, in milliseconds.
 */
public final class Clock {

    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
