package com.branoro.im.sdk.exception;

/**
 * The file socket could not be set up.
 */
public class FileSocketException extends RuntimeException {
    public FileSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
