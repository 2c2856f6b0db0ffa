/*
 * Carries a device-online push with only the device ID and a description. getEventCode exposes the
 * eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:设备上线推送消息
 */
public class ApplianceOnlineStatusOn extends DataPushMsg {
    /**
     * 事件码，24580是 设备上线的本地广播消息代码
     */
    public int eventCode = 0x6004;

    /**
     * 消息描述
     */
    private String tips;
    /**
     * 美居设备id
     */
    private String applianceId;

    @Override
    public String getTips() {
        return tips;
    }

    /**
     * Bundled by getExtras as deviceID with any locally stored device details.
     */
    public String getApplianceId() {
        return applianceId;
    }


    @Override
    public int getEventCode() {
        return eventCode;
    }

}
