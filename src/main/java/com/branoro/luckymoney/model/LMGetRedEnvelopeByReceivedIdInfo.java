package com.branoro.luckymoney.model;

/** The packets a user took shares of in a year, a page at a time. */
public class LMGetRedEnvelopeByReceivedIdInfo extends LMBase {
    private LMPage data;

    public LMPage getData() {
        return data;
    }
}
