package com.branoro.serviceno.rest;

import com.branoro.serviceno.info.ServiceInfo;

import java.util.List;

/** The service numbers a search found, posted to the search screen. */
public class ServiceSearchResult {
    private int code;
    private String msg;
    private List<ServiceInfo> data;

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

    public List<ServiceInfo> getData() {
        return data;
    }

    public void setData(List<ServiceInfo> data) {
        this.data = data;
    }
}
