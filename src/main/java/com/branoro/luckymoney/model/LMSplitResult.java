package com.branoro.luckymoney.model;

/** Opening a packet (redpack/split). */
public class LMSplitResult extends LMBase {
    private LMSplitData data;

    public LMSplitData getData() {
        return data;
    }
}
