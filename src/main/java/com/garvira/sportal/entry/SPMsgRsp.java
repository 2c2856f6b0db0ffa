package com.garvira.sportal.entry;

import org.json.JSONObject;

/** A result: errcode (0 is success), errmsg, the reply JSON and a typed value. */
public class SPMsgRsp<T> {
    public int errcode = 0;
    public String errmsg = "";
    public JSONObject json = new JSONObject();
    private T mData = null;

    public T data() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }
}
