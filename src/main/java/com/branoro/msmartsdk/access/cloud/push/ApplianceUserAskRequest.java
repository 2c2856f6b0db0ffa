/*
 * Carries the push for a device-share request: the requesting account and the device's identity
 * and description. getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:分享设备接受请求推送消息
 */
public class ApplianceUserAskRequest extends DataPushMsg {

    /**
     * 事件码，24583是 邀请分享设备的请求推送消息
     */
    public int eventCode = 0x6007;

    /**
     * 消息描述
     */
    private String tips;

    /**
     * 登录邮箱或者手机号
     */
    private String loginAccount;

    /**
     * 设备ID
     */
    private String applianceId;

    /**
     * 设备类型
     */
    private String applianceType;

    /**
     * 用户id
     */
    private String userId;

    /**
     * wifi模块版本
     */
    private String wifiVersion;

    /**
     * 设备sn号
     */
    private String sn;

    /**
     * 型号
     */
    private String modelNumber;

    /**
     * 设备名
     */
    private String applianceName;

    /**
     * 设备描述
     */
    private String applianceDes;

    @Override
    public String getTips() {
        return tips;
    }

    /**
     * Bundled by getExtras under its own name, loginAccount.
     */
    public String getLoginAccount() {
        return loginAccount;
    }

    /**
     * getExtras renames this field to deviceID and adds stored device details, including
     * deviceName next to the pushed applianceName.
     */
    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceType() {
        return applianceType;
    }

    /**
     * Held as a string here, unlike ApplianceUserAskResponse, where userId is a long.
     */
    public String getUserId() {
        return userId;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    /**
     * Bundled as sn; a locally stored serial, if present, goes under SN.
     */
    public String getSn() {
        return sn;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public String getApplianceDes() {
        return applianceDes;
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

}
