package com.branoro.commonui.event;

/** The result an H5 wallet page reports for a payment. */
public class WalletPayResultEvent {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
