package com.branoro.luckymoney.rest.request;

/** Grabs a share of a packet (the older interface). Its fields are the request's parameters (LMBean.createTreeMap). */
public class RobRedEnvelopeRequest {
    private String jid;
    private String rid;
    private String sendRecordId;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setSendRecordId(String sendRecordId) {
        this.sendRecordId = sendRecordId;
    }
}
