package com.branoro.luckymoney.model;

/** One share taken from a packet: who took it, when, how much, and the thank-you message. */
public class RedEnvelopeDtlsList {
    private String jid;
    private double amount;
    private String openTime;
    private String message;
    private boolean bestLuck;

    public String getJid() {
        return jid;
    }

    public double getAmount() {
        return amount;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isBestLuck() {
        return bestLuck;
    }
}
