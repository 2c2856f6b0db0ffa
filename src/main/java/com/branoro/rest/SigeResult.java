package com.branoro.rest;

/**
 * The envelope of the property-management servers' answers: {code, message, data}; code "0" is
 * success.
 */
public class SigeResult<T> {

    private String code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
