package com.branoro.msmartsdk.b2blibs.slk;

import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

/**
 * SDK 适配层的基类：初始化时向 SDK 注册事件监听，由子类在 onSDKEventNotify 中处理 SDK 事件
 */
public abstract class BaseSLKAdapter implements MSmartEventListener {

    public void initialize() {
        MSmartSDK.getInstance().registerSDKEvent(this);
    }
}
