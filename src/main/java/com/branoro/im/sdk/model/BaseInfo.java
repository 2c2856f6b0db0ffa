package com.branoro.im.sdk.model;

import com.google.gson.Gson;

/**
 * One frame of the IM protocol: {"sid":..,"cid":..,"sq":..,"data":..}. sid names the service,
 * cid the command, sq matches a reply to its request.
 */
public class BaseInfo<T> {
    private String sid;
    private String cid;
    private int sq;
    private T data;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The frame as JSON text; data is written as Gson writes it.
     */
    public String toIMJson() {
        return new Gson().toJson(this);
    }
}
