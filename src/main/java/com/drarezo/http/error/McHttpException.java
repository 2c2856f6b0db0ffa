package com.drarezo.http.error;

/** A server answered with a failed Result: its code and message. */
public class McHttpException extends Exception {

    private final int errorCode;

    public McHttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
