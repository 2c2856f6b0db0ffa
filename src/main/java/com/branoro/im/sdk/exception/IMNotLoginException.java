package com.branoro.im.sdk.exception;

/**
 * Thrown by MIMClient.onResume when no user has logged in yet.
 */
public class IMNotLoginException extends Exception {
    public IMNotLoginException(String message) {
        super(message);
    }
}
