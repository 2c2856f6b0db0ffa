package com.branoro.bean;

import android.content.Context;

import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.type.PayChannelType;

/**
 * The wallet: an H5 page of the wallet server (DeveloperBean.getWalletHost).
 */
public class WalletNewBean {

    public interface OpenCallback {
        void onResult();
    }

    private static WalletNewBean instance;

    private final Context context;

    /** The payment under way (the H5 payResult tells whom to answer); null when none. */
    private PayChannelType payChannel;

    private WalletNewBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WalletNewBean getInstance(Context context) {
        if (instance == null) {
            synchronized (WalletNewBean.class) {
                if (instance == null) {
                    instance = new WalletNewBean(context);
                }
            }
        }
        return instance;
    }

    /** Opens the wallet's home page. */
    public void openWallet(OpenCallback callback) {
        try {
            WebHelper.intent(context).url(DeveloperBean.getWalletHost()).from(From.WEB_WALLET).start();
        } finally {
            if (callback != null) {
                callback.onResult();
            }
        }
    }

    public void setPayChannel(PayChannelType payChannel) {
        this.payChannel = payChannel;
    }

    public PayChannelType getPayChannel() {
        return payChannel;
    }

    /** The wallet's e-card charge page. */
    public String getPayEcardUrl() {
        return DeveloperBean.getWalletHost() + "charge";
    }

    /** Opens the wallet's charge page for the employee and amount (in cents). */
    public void doWalletCharge(String employeeNumber, long amount) {
        WebHelper.intent(context)
                .url(getPayEcardUrl() + "?employeeNumber=" + employeeNumber + "&amount=" + amount)
                .from(From.WEB_WALLET)
                .start();
    }
}
