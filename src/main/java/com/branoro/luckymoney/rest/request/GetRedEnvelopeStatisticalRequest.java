package com.branoro.luckymoney.rest.request;

/** The year's totals of the packets a user sent. Its fields are the request's parameters (LMBean.createTreeMap). */
public class GetRedEnvelopeStatisticalRequest {
    private String jid;
    private String year;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
