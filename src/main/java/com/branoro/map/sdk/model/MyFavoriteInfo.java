package com.branoro.map.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 功能描述：收藏的消息 <br>
 * The content of a favourite (my/favorite): the chat message it was made from. element caches
 * the body once parsed by the reader.
 */
public class MyFavoriteInfo {

    private String sId;
    private String scene;
    private String fId;
    private String fName;
    private String toId;
    private int type;
    private int subType;
    private String body;
    private String setting;
    private String push;
    private String mid;
    private long timestamp;
    private String remoteExt;

    private transient Object element;

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRemoteExt(String remoteExt) {
        this.remoteExt = remoteExt;
    }

    public Object getElement() {
        return element;
    }

    public void setElement(Object element) {
        this.element = element;
    }

    /**
     * The body read as JSON of the given type, kept in element after the first read; null when the
     * body is empty or not of that type.
     */
    @SuppressWarnings("unchecked")
    public <T> T serialize(Type type) {
        if (element == null && body != null) {
            try {
                element = new Gson().fromJson(body, type);
            } catch (JsonParseException e) {
                element = null;
            }
        }
        return (T) element;
    }
}
