package com.branoro.im.sdk.events;

/**
 * A private (face to face) group notice.
 */
public class PrivateGroupEvent {
    private String id;
    private String account;
    private String app_key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }
}
