package com.branoro.luckymoney.model;

/** A packet sent again: the new send record. */
public class LMSendAgainInfo extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int sendRecordId;

        public int getSendRecordId() {
            return sendRecordId;
        }
    }
}
