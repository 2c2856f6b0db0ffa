package com.branoro.msmartsdk.openapi.event;

/**
 * SDK事件监听器，见 {@link com.branoro.msmartsdk.openapi.MSmartSDK#registerSDKEvent}
 */
public interface MSmartEventListener {

    void onSDKEventNotify(MSmartEvent event);
}
