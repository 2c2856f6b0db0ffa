// Payments, for H5 pages.
package com.branoro.web;

import com.branoro.type.PayChannelType;

interface IWallet {
    void setPayChannel(in PayChannelType type);
    PayChannelType getPayChannel();
    String getPayEcardUrl();
    void postPayEvent(String param);
    void wxpay(String wxAppID, String prepayId, String wxPartnerId, String packageValue, String nonceStr, String timeStamp, String sign);
    void wxInvoice(String appId, String ticket, String timeStamp, String noneceStr, String cardSign);
}
