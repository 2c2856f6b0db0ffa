package com.branoro.news.rest.result;

/** The news server's envelope: success, code and message. */
public class NewsBaseResult {
    private boolean success;
    private int code;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
