package com.branoro.bean;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.WalletPayLuckyMoneyEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.type.PayChannelType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The wallet: an H5 page of the wallet server (DeveloperBean.getWalletHost). It pays the lucky
 * money packets (WalletPayLuckyMoneyEvent, registered on the bus by ConnectApplication): the pay
 * page opens with the order, and the page's payResult (MideaWalletPlugin) answers the packet.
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

    /** Opens the wallet's pay page of a packet ("url"), the other entries posted as its form. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WalletPayLuckyMoneyEvent event) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : event.getMap().entrySet()) {
            if (!"url".equals(entry.getKey())) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        H5WalletInfo info = new H5WalletInfo();
        info.setUrl(event.getMap().get("url"));
        info.setMethod("post");
        info.setParams(form.toString());
        setPayChannel(PayChannelType.LM);
        WebHelper.intent(CommonApplication.getAppContext()).h5WalletInfo(info).from(From.WEB_WALLET).start();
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
