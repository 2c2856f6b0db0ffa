package com.branoro.luckymoney.model;

/** Opening a packet (the older interface). */
public class LMSplitRedEnvelopeInfo extends LMBase {
    private LMSplitData data;

    public LMSplitData getData() {
        return data;
    }
}
