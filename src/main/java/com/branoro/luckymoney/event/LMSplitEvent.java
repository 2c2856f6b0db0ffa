package com.branoro.luckymoney.event;

/**
 * A share was opened: ChatBean tells the chat, with the event as JSON as the message body (the
 * field names are those of IMMessage.ElementSplitLucyMoney).
 */
public class LMSplitEvent {
    private String rid;
    private String splitId;
    private String splitName;
    private String sid;
    private String sendToId;
    private String sendToName;
    private String uid;
    private String appKey;
    private String fApp;

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setSplitId(String splitId) {
        this.splitId = splitId;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSendToId(String sendToId) {
        this.sendToId = sendToId;
    }

    public void setSendToName(String sendToName) {
        this.sendToName = sendToName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setfApp(String fApp) {
        this.fApp = fApp;
    }
}
