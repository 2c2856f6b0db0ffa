package com.branoro.luckymoney.rest.request;

/** A page of the packets a user sent in a year. Its fields are the request's parameters (LMBean.createTreeMap). */
public class GetRedEnvelopeByJidRequest {
    private String jid;
    private String year;
    private String pageIndex;
    private String pageSize;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
