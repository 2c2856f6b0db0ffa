/*
 * Carries the push sent after a device-share request is answered. isAccept and isOnline turn the
 * string flags into booleans, and getEventCode exposes the eventCode field for routing.
 */
package com.branoro.msmartsdk.access.cloud.push;

import android.text.TextUtils;

/**
 * class function description:分享设备请求被响应之后的推送消息
 */
public class ApplianceUserAskResponse extends DataPushMsg {
    /**
     * 事件码，24584是 邀请分享设备请求结果的推送消息
     */
    public int eventCode = 0x6008;

    /**
     * 消息描述
     */
    private String tips;

    /**
     * 是否同意接受设备模块返回值
     */
    public String accept;


    /**
     * 在线状态模块返回值
     */
    public String onlineStatus;

    /**
     * 登录账号
     */
    public String loginAccount;

    /**
     * 用户id
     */
    private long userId;

    /**
     * 设备ID
     */
    private String applianceId;

    /**
     * 设备类型
     */
    private String applianceType;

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
     * 是否同意
     */
    public boolean isAccept() {

        // True only when accept equals "1". Null, empty or "0" give false. getExtras writes this
        // field as the boolean isAccept.
        return !TextUtils.isEmpty(accept) && accept.equals(DataPushMsg.ACCEPT);
    }


    /**
     * 是否在线
     */
    public boolean isOnline() {

        // Compares onlineStatus with the same "1" constant used for acceptance, so "1" reads as
        // online and anything else, including null, as offline.
        return !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals(DataPushMsg.ACCEPT);
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    /**
     * A primitive long, so it is never null: getExtras writes the default as "0", not an empty
     * string.
     */
    public long getUserId() {
        return userId;
    }

    /**
     * Bundled as deviceID with stored device details when found.
     */
    public String getApplianceId() {
        return applianceId;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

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
