package com.branoro.luckymoney.model;

/** The packets a user sent in a year, a page at a time. */
public class LMGetRedEnvelopeByJidInfo extends LMBase {
    private LMPage data;

    public LMPage getData() {
        return data;
    }
}
