/*
 * Mutable holder for device AP configuration parameters: device hotspot credentials, router SSID,
 * BSSID, password and security type, handshake random code, and gateway, house and message IDs.
 * Fields have plain getters and setters, except setRandomCodeArray, which also rebuilds
 * mRandomCodeStr from the bytes. The device password starts at the default constant, the random
 * code string, gateway and house ID start empty, and the message ID starts at "0". The other
 * strings and the array stay null until set. toString lists every field except mHouseID.
 */
package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;

/**
 * Function:设备配网参数
 */
public class DeviceApConfigParams {
    /**
     * 设备热点默认密码
     */
    private static final String DEFAULT_DEVICE_AP_PASSWORD = "12345678";
    /**
     * 设备热点SSID
     */
    private String mDeviceSSID;
    /**
     * 设备热点密码
     */
    private String mDevicePassword = DEFAULT_DEVICE_AP_PASSWORD;
    /**
     * 设备热点密码类型，WPA/WEP
     */
    private String mDeviceSecurityParams;
    /**
     * 路由器热点SSID，即用户输入的
     */
    private String mRouterSSID;
    /**
     * 路由器热点BSSID
     */
    private String mRouterBSSID;
    /**
     * 路由器热点密码，即用户输入的
     */
    private String mRouterPassword;
    /**
     * 路由器热点密码类型，WPA/WEP
     */
    private String mRouterSecurityParams;
    /**
     * 配网握手信息
     */
    private byte[] mRandomCodeArray;
    /**
     * 配网握手信息转换成的字符串
     */
    private String mRandomCodeStr = "";
    /**
     * 网关ID
     */
    private String mGatewayID = "";
    /**
     * 家庭ID
     */
    private String mHouseID = "";
    /**
     * MsgID
     */
    private String mMsgID = "0";

    public String getHouseID() {
        return mHouseID;
    }

    public void setHouseID(String mHouseID) {
        this.mHouseID = mHouseID;
    }

    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        mDeviceSSID = deviceSSID;
    }

    public String getDevicePassword() {
        return mDevicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        mDevicePassword = devicePassword;
    }

    public String getDeviceSecurityParams() {
        return mDeviceSecurityParams;
    }

    public void setDeviceSecurityParams(String deviceSecurityParams) {
        mDeviceSecurityParams = deviceSecurityParams;
    }

    public String getRouterSSID() {
        return mRouterSSID;
    }

    public void setRouterSSID(String routerSSID) {
        mRouterSSID = routerSSID;
    }

    public String getRouterPassword() {
        return mRouterPassword;
    }

    public void setRouterPassword(String routerPassword) {
        mRouterPassword = routerPassword;
    }

    public String getRouterSecurityParams() {
        return mRouterSecurityParams;
    }

    public void setRouterSecurityParams(String routerSecurityParams) {
        mRouterSecurityParams = routerSecurityParams;
    }

    public String getRouterBSSID() {
        return mRouterBSSID;
    }

    public void setRouterBSSID(String routerBSSID) {
        mRouterBSSID = routerBSSID;
    }

    /**
     * Returns the stored array itself. A caller changing its bytes changes them here without
     * refreshing mRandomCodeStr.
     */
    public byte[] getRandomCodeArray() {
        return mRandomCodeArray;
    }

    /**
     * Keeps the given reference rather than a copy. A null array leaves mRandomCodeStr at its
     * previous value.
     */
    public void setRandomCodeArray(byte[] randomCodeArray) {
        mRandomCodeArray = randomCodeArray;
        if (mRandomCodeArray != null) {
            StringBuilder builder = new StringBuilder();
            for (byte aMRandomCodeArray : mRandomCodeArray) {
                // Each byte contributes whatever Util.byteToHexString returns, concatenated in
                // array order with no separator.
                builder.append(Util.byteToHexString(aMRandomCodeArray));
            }
            mRandomCodeStr = builder.toString();
        }
    }

    public String getRandomCodeStr() {
        return mRandomCodeStr;
    }

    /**
     * Setting the string directly leaves mRandomCodeArray untouched, so the two can differ until
     * setRandomCodeArray is called again.
     */
    public void setRandomCodeStr(String randomCodeStr) {
        mRandomCodeStr = randomCodeStr;
    }

    /**
     * Gateway accessors read and write mGatewayID, which defaults to an empty string.
     */
    public String getGateway() {
        return mGatewayID;
    }

    public void setGateway(String gateway) {
        mGatewayID = gateway;
    }

    /**
     * The message ID is kept as a string, defaulting to "0".
     */
    public String getMsgID() {
        return mMsgID;
    }

    public void setMsgID(String msgID) {
        mMsgID = msgID;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceApConfigParams{");
        sb.append(" mDeviceSSID='").append(mDeviceSSID).append('\'').append(" | ");
        sb.append(" mDevicePassword='").append(mDevicePassword).append('\'').append(" | ");
        sb.append(" mDeviceSecurityParams='").append(mDeviceSecurityParams).append('\'').append(" | ");
        sb.append(" mRouterSSID='").append(mRouterSSID).append('\'').append(" | ");
        sb.append(" mRouterBSSID='").append(mRouterBSSID).append('\'').append(" | ");
        sb.append(" mRouterPassword='").append(mRouterPassword).append('\'').append(" | ");
        sb.append(" mRouterSecurityParams='").append(mRouterSecurityParams).append('\'').append(" | ");
        // Arrays.toString prints signed decimal bytes, for example bytes 0x01 and 0xFE appear as
        // [1, -2]; an unset array prints as null.
        sb.append(" mRandomCodeArray=").append(Arrays.toString(mRandomCodeArray)).append(" | ");
        sb.append(" mRandomCodeStr='").append(mRandomCodeStr).append('\'').append(" | ");
        sb.append(" mGatewayID='").append(mGatewayID).append('\'').append(" | ");
        sb.append(" mMsgID='").append(mMsgID).append('\'').append(" | ");
        // Appends Object's class name and hash, which tells instances with equal field values
        // apart.
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
