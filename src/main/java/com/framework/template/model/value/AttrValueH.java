/*
 * Operation choice for an acceptance form that carries a result code and message. It offers a full
 * JSON form and a shorter one with only id and title.
 */
package com.framework.template.model.value;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 受理单可选操作及服务项目选择控件
 */

public class AttrValueH implements AttrValue {
    public boolean canAbort;
    public String id; //属性id
    public String title; //属性title

    public int code;
    public String message;

    @Override
    public String toJsonStr() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", id);
            jobj.put("title", title);
            // code is sent as a string, e.g. 0 becomes "0"; a null id, title or message leaves
            // that key out.
            jobj.put("code", Integer.toString(code));
            jobj.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Leaves out code and message; canAbort is written by neither method.
     */
    public String toJsonStr2() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", id);
            jobj.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }
}
