package com.branoro.luckymoney.rest.request;

/** Sends a packet again to another chat. Its fields are the request's parameters (LMBean.createTreeMap). */
public class SendRedEnvelopeRequest {
    private String rid;
    private String received_id;
    private String received_ids;

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setReceived_id(String received_id) {
        this.received_id = received_id;
    }

    public void setReceived_ids(String received_ids) {
        this.received_ids = received_ids;
    }
}
