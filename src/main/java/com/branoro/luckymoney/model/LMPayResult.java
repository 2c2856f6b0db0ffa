package com.branoro.luckymoney.model;

/** Where the wallet takes the payment of a packet: its pay page and the order it is given. */
public class LMPayResult extends LMBase {
    private PayResult data;

    public PayResult getData() {
        return data;
    }

    public static class PayResult {
        private String url;
        private String param;

        public String getUrl() {
            return url;
        }

        public String getParam() {
            return param;
        }
    }
}
