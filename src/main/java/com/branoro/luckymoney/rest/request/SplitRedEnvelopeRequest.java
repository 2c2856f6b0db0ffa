package com.branoro.luckymoney.rest.request;

/** Opens a grabbed share (the older interface). Its fields are the request's parameters (LMBean.createTreeMap). */
public class SplitRedEnvelopeRequest {
    private String jid;
    private String rid;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
