/*
 * Carries the push sent when a shared device is removed by its owner, describing the device and
 * the account involved. All values are plain strings read through getters. getEventCode exposes
 * the eventCode field so the message can be routed by code.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:分享设备被所有者删除的推送消息
 */
public class ApplianceOwnerDelete extends DataPushMsg {
    /**
     * 事件码，24609是 设备被所有者删除的本地广播消息代码
     */
    public int eventCode = 0x6021;

    /**
     * 消息描述
     */
    private String tips;

    /**
     * 设备ID
     */
    private String applianceId;

    /**
     * 设备名称
     */
    private String applianceName;

    /**
     * 登录账号
     */
    private String loginAccount;
    /**
     * 在线状态，0离线，1在线
     */
    private String onlineStatus;

    /**
     * 设备类型
     */
    private String applianceType;

    /**
     * wifi模块版本
     */
    private String wifiVersion;

    /**
     * 设备描述
     */
    private String applianceDes;

    /**
     * 型号
     */
    private String modelNumber;
    /**
     * sn
     */
    private String sn;
    /**
     * userID
     */
    private String userId;

    /**
     * Bundled as deviceID. If the device is found locally, database details such as deviceName are
     * added next to the pushed applianceName, so both keys can appear.
     */
    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    /**
     * Stays a raw string: there is no boolean helper here, so callers compare against "1"
     * themselves, per the field's own note.
     */
    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    public String getApplianceDes() {
        return applianceDes;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * Bundled under the lower-case key sn, while the serial looked up from the database goes under
     * SN, so both keys can appear.
     */
    public String getSn() {
        return sn;
    }

    /**
     * A string here, whereas some other push types hold userId as a long.
     */
    public String getUserId() {
        return userId;
    }

    @Override
    public String getTips() {
        return tips;
    }


    @Override
    public int getEventCode() {
        return eventCode;
    }

}
