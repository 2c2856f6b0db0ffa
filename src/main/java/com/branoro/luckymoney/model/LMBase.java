package com.branoro.luckymoney.model;

import com.google.gson.Gson;

/** The lucky money server's answer: a code (0 is success, others are the statuses of a packet) and a message. */
public class LMBase {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
