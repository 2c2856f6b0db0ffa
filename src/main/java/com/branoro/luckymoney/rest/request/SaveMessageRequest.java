package com.branoro.luckymoney.rest.request;

/** Saves the thank-you message on the user's share of a packet. Its fields are the request's parameters (LMBean.createTreeMap). */
public class SaveMessageRequest {
    private String jid;
    private String rid;
    private String msg;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
