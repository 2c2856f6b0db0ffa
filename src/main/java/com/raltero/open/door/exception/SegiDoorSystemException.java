/*
 * Unchecked exception for door-system errors. Its four constructors pass the message and cause
 * straight to RuntimeException.
 */
package com.raltero.open.door.exception;

public class SegiDoorSystemException extends RuntimeException {
    public SegiDoorSystemException() {
    }

    public SegiDoorSystemException(String detailMessage) {
        super(detailMessage);
    }

    public SegiDoorSystemException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SegiDoorSystemException(Throwable throwable) {
        super(throwable);
    }
}
