package com.branoro.luckymoney.rest.request;

/** Packs a new packet: the sender, the chat member or members it is for, greeting, shares and amounts. Its fields are the request's parameters (LMBean.createTreeMap). */
public class PackRedEnvelopeRequest {
    private String jid;
    private String received_id;
    private String received_ids;
    private String message;
    private String quantity;
    private String total_amount;
    private String type;
    private String unit_amount;
    private String src;
    private String accessToken;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setReceived_id(String received_id) {
        this.received_id = received_id;
    }

    public void setReceived_ids(String received_ids) {
        this.received_ids = received_ids;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit_amount(String unit_amount) {
        this.unit_amount = unit_amount;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
