package com.branoro.schedule.rest.result;

/** The calendar service's envelope: code (0 is success) and message. */
public class BaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
