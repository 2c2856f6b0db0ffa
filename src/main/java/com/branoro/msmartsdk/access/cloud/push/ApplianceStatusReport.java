/*
 * Carries a device status-change push whose msg payload is encrypted. getMsg decrypts it on each
 * call using the push user ID and the SDK app key. getEventCode exposes the eventCode field for
 * routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

/**
 * class function description:设备状态变化的推送消息
 */
public class ApplianceStatusReport extends DataPushMsg {
    /**
     * 事件码，24582是 设备状态变化的本地广播消息代码
     */
    public int eventCode = 0x6006;

    /**
     * 美居设备ID
     */
    private String applianceId;

    /**
     * 设备模块的返回改变值
     */
    private String msg;


    /**
     * 获取设备模块的返回改变值,已经解密的
     */
    public String getMsg() {
        // Decrypts on every call, so setPushUserId must have run first. getExtras reads the field
        // itself, so its bundle carries the still-encrypted msg.
        return EncodeAndDecodeUtils.getInstance()
                .daesWithUserIdAndKey(msg, getPushUserId(), SDKContext.getInstance().getAppKey());
    }

    /**
     * There is no getTips override and no tips field, so getTips returns null for this type.
     */
    public String getApplianceId() {
        return applianceId;
    }


    @Override
    public int getEventCode() {
        return eventCode;
    }

}
