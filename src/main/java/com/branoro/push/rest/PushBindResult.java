package com.branoro.push.rest;

/**
 * The push server's answer to a bind: status 0 is success, msg says why not.
 */
public class PushBindResult {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

