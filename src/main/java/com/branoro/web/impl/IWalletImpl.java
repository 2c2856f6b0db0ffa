/*
 * Implements the IWallet binder interface. Pay-channel settings are read from and written to the
 * WalletNewBean singleton. A JSON payment result from the caller becomes an LmPayEvent on the
 * default EventBus. WeChat pay and invoice requests are passed by reflection to a static class
 * that may be absent at runtime, and an IllegalStateException is thrown to the caller if that
 * class is missing or the call fails.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.branoro.bean.WalletNewBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.type.PayChannelType;
import com.branoro.web.IWallet;
import com.branoro.web.plugin.MideaWalletPlugin;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class IWalletImpl extends IWallet.Stub {
    @Override
    public void setPayChannel(PayChannelType type) throws RemoteException {
        WalletNewBean.getInstance(CommonApplication.getApp()).setPayChannel(type);
    }

    @Override
    public PayChannelType getPayChannel() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayChannel();
    }

    @Override
    public String getPayEcardUrl() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayEcardUrl();
    }


    @Override
    public void postPayEvent(String param) throws RemoteException {
        // param must be JSON that fits MideaWalletPlugin.PayResult; Gson fills only the fields
        // whose names match.
        MideaWalletPlugin.PayResult result = new Gson().fromJson(param, MideaWalletPlugin.PayResult.class);

        LmPayEvent event = new LmPayEvent();
        event.setResult(result.getResult());
        event.setRetinfo(result.getRetinfo());
        event.setSuccess(result.isSuccess());
        // errMsg joins code and text: result "E1" with retinfo "timeout" gives "[E1]timeout", and
        // a null part prints as "null".
        event.setErrMsg(String.format("[%s]%s", result.getResult(), result.getRetinfo()));
        EventBus.getDefault().post(event);
    }

    @Override
    public void wxpay(String wxAppID, String prepayId, String wxPartnerId, String packageValue, String nonceStr, String timeStamp, String sign) throws RemoteException {
        try {
            String className = "com.drarezo.thirdpay.ThirdPayBean";
            Class<?> ThirdPayBean = Class.forName(className);
            // getMethod finds only a public wxPay taking seven Strings. Invoking it with a null
            // target works only because the method is static, and the arguments must stay in this
            // order.
            Method method = ThirdPayBean.getMethod("wxPay",
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class);
            method.invoke(null, wxAppID, prepayId, wxPartnerId, packageValue, nonceStr, timeStamp, sign);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("ThirdPayBean not available for wxPay", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("ThirdPayBean.wxPay failed: " + e, e);
        }
    }

    @Override
    public void wxInvoice(String appId, String ticket, String timeStamp, String noneceStr, String cardSign) throws RemoteException {
        try {
            String className = "com.drarezo.thirdpay.ThirdPayBean";
            Class<?> ThirdPayBean = Class.forName(className);
            // Uses the same reflective pattern as wxPay, here with five String parameters in the
            // order appId, ticket, timeStamp, noneceStr, cardSign.
            Method method = ThirdPayBean.getMethod("wxInvoice",
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class);
            method.invoke(null, appId, ticket, timeStamp, noneceStr, cardSign);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("ThirdPayBean not available for wxInvoice", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("ThirdPayBean.wxInvoice failed: " + e, e);
        }
    }
}
