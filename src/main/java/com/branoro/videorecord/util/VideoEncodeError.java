/*
 * Throwable carrying an integer error code, which is set after construction and reads 0 until
 * then.
 */
package com.branoro.videorecord.util;

public class VideoEncodeError extends Throwable {
    private int mErrorCode;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
