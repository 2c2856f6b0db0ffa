package com.branoro.luckymoney.model;

/** A packet, as packing it or reading its detail answers. */
public class LMRedEnvelopeInfo extends LMBase {
    private LMData data;

    public LMData getData() {
        return data;
    }
}
