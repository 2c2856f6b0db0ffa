package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/**
 * 组播/广播配网（MLC）发送器
 */
public interface IMLCManager {

    void startSendMulticast(String routerSSID, String pw, int[] random, MSmartDataCallback<Void> callBack);

    void stopSendMulticast();
}
