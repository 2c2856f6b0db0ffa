package com.branoro.luckymoney.event;

/**
 * A paid packet to send into the chat. ChatBean sends the event itself, as JSON, as the body of
 * the lucky money message: the field names are those of IMMessage.ElementLuckyMoney.
 */
public class LmChatEvent {
    private int rid;
    private String message;
    private String reveiveIds;
    private int lmType;
    private int sendRecordId;
    private String sendId;
    private String receiveId;
    private String receiveUid;
    private String toAppKey;

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReveiveIds(String reveiveIds) {
        this.reveiveIds = reveiveIds;
    }

    public void setLmType(int lmType) {
        this.lmType = lmType;
    }

    public void setSendRecordId(int sendRecordId) {
        this.sendRecordId = sendRecordId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getReceiveUid() {
        return receiveUid;
    }

    public void setReceiveUid(String receiveUid) {
        this.receiveUid = receiveUid;
    }

    public String getToAppKey() {
        return toAppKey;
    }

    public void setToAppKey(String toAppKey) {
        this.toAppKey = toAppKey;
    }
}
