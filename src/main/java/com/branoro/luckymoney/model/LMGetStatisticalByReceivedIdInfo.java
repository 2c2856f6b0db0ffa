package com.branoro.luckymoney.model;

/** A year's totals of the sent or received packets: amount, count and (received) best-luck count. */
public class LMGetStatisticalByReceivedIdInfo extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private double totalAmount;
        private int quantity;
        private int bestLuckQuantity;

        public double getTotalAmount() {
            return totalAmount;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getBestLuckQuantity() {
            return bestLuckQuantity;
        }
    }
}
