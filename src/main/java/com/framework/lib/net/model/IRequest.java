/*
 * Mutable carrier for one request: a tag, an action id, two payloads and the listener to notify,
 * plus slots for an OkHttp Call and a target Type that are filled in later. Every field has a
 * plain getter and setter, so any stage holding the request can read or replace them.
 */
package com.framework.lib.net.model;

import com.framework.lib.net.ResponseListener;
import okhttp3.Call;

import java.lang.reflect.Type;

public class IRequest {

    private String tag;

    private int actionId;

    private Object requestData;

    private Object otherData;

    private ResponseListener responseListener;

    /**
     * Stays null until setCall attaches an OkHttp Call.
     */
    private Call call;

    private Type dataType;

    /**
     * Sets only the tag; actionId stays 0 and every other field stays null.
     */
    public IRequest(String tag) {
        this.tag = tag;
    }


    public IRequest(String tag, int actionId, Object requestData, ResponseListener responseListener) {
        this.tag = tag;
        this.actionId = actionId;
        this.requestData = requestData;
        this.responseListener = responseListener;
    }


    public IRequest(String tag, int actionId, Object requestData, Object otherData, ResponseListener responseListener) {
        this.tag = tag;
        this.actionId = actionId;
        this.requestData = requestData;
        this.otherData = otherData;
        this.responseListener = responseListener;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }


    public Object getRequestData() {
        return requestData;
    }

    public void setRequestData(Object requestData) {
        this.requestData = requestData;
    }


    public Object getOtherData() {
        return otherData;
    }

    public void setOtherData(Object otherData) {
        this.otherData = otherData;
    }


    public ResponseListener getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Type getDataType() {
        return dataType;
    }

    public void setDataType(Type dataType) {
        this.dataType = dataType;
    }

    /**
     * Whether a target Type was set; a null dataType makes this false.
     */
    public boolean isUseGson() {
        return dataType != null;
    }
}
