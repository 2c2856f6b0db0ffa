/*
 * Carries the answer to a device-share request. It redeclares every field of
 * ApplianceUserShareRequest, which hides the parent's copies. The getters are overridden so that
 * callers holding the parent type still read this class's values. accept is an int flag checked by
 * isAccept.
 */
package com.branoro.msmartsdk.access.cloud.push;

/**
 * class function description:分享设备请求响应之后的推送消息
 */
public class ApplianceUserShareResponse extends ApplianceUserShareRequest {
    /**
     * 事件码，24593是 分享设备请求响应的本地广播消息代码
     */
    public int eventCode = 0x6011;

    /**
     * 消息描述
     */
    private String tips;

    /**
     * 是否同意接受
     * 1，同意
     * 0，不同意
     */
    private int accept;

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
    private long userId;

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


    /**
     * Returns this class's tips, not the hidden parent field.
     */
    @Override
    public String getTips() {
        return tips;
    }

    /**
     * 同意时accept的取值
     */
    public static final int ACCEPT = 0x1;

    /**
     * Compares the int accept with this class's ACCEPT, which hides the inherited string
     * DataPushMsg.ACCEPT: 1 gives true, 0 gives false. In getExtras the value becomes "1" and
     * still maps to isAccept true.
     */
    public boolean isAccept() {
        return accept == ACCEPT;
    }

    /**
     * Without these overrides, the inherited getters would read the parent's hidden fields, which
     * stay at their defaults.
     */
    @Override
    public String getSn() {
        return sn;
    }

    @Override
    public String getLoginAccount() {
        return loginAccount;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public String getApplianceId() {
        return applianceId;
    }

    @Override
    public String getApplianceType() {
        return applianceType;
    }

    @Override
    public String getWifiVersion() {
        return wifiVersion;
    }

    @Override
    public String getModelNumber() {
        return modelNumber;
    }

    @Override
    public String getApplianceName() {
        return applianceName;
    }

    @Override
    public String getApplianceDes() {
        return applianceDes;
    }


    /**
     * Returns this class's eventCode rather than the parent's.
     */
    @Override
    public int getEventCode() {
        return eventCode;
    }
}
