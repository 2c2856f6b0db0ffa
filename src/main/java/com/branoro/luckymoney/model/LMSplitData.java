package com.branoro.luckymoney.model;

/** A share taken: the packet's sender (jid) and the amount. */
public class LMSplitData {
    private String jid;
    private double amount;

    public String getJid() {
        return jid;
    }

    public double getAmount() {
        return amount;
    }
}
