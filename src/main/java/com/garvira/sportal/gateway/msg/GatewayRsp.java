package com.garvira.sportal.gateway.msg;

import org.json.JSONObject;

/** The gateway's answer: errcode (0 is success), errmsg, the reply JSON and a parsed value. */
public class GatewayRsp {
    public int errcode = 0;
    public String errmsg = "";
    public JSONObject json = new JSONObject();
    private Object mData = null;

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}
