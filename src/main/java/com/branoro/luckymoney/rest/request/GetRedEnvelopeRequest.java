package com.branoro.luckymoney.rest.request;

/** Reads a packet and a page of its shares. Its fields are the request's parameters (LMBean.createTreeMap). */
public class GetRedEnvelopeRequest {
    private String jid;
    private String rid;
    private String dtlPageIndex;
    private String dtlPageSize;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setDtlPageIndex(String dtlPageIndex) {
        this.dtlPageIndex = dtlPageIndex;
    }

    public void setDtlPageSize(String dtlPageSize) {
        this.dtlPageSize = dtlPageSize;
    }
}
