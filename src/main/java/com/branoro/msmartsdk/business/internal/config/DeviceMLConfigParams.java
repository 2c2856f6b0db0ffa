/*
 * Holds the router credentials, router BSSID, target device SSID and configure type that
 * DeviceMLCConfigHelper.startScanMLCDevice reads once at the start of a session; the setters only
 * store values and do no checks.
 */
package com.branoro.msmartsdk.business.internal.config;

public class DeviceMLConfigParams {

    private String mRouterSSID;
    private String mRouterPassword;
    private String mDeviceSSID;     // 当配网方式为SSID时， 设置的SSID
    /**
     * 路由器的BSSID,即形如：“aa:bb:cc:dd:ee:ff”
     */
    private String mRouterBSSID;
    /**
     * The LAN search filter compares this against Constant.CONFIGURE_BY_MSC, which matches by
     * device SSID, and CONFIGURE_BY_ONE_MSC, which matches by random code.
     */
    private int mConfigureType;

    public String getRouterSSID() {
        return mRouterSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.mRouterSSID = routerSSID;
    }

    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.mDeviceSSID = deviceSSID;
    }

    public String getRouterPassword() {
        return mRouterPassword;
    }

    public void setRouterPassword(String routerPassword) {
        this.mRouterPassword = routerPassword;
    }

    public String getRouterBSSID() {
        return mRouterBSSID;
    }

    public void setRouterBSSID(String routerBSSID) {
        this.mRouterBSSID = routerBSSID;
    }

    public void setConfigureType(int configureType) {
        this.mConfigureType = configureType;
    }

    public int getConfigureType() {
        return mConfigureType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceMLConfigParams{");
        sb.append(" mRouterBSSID='").append(mRouterBSSID).append("'");
        sb.append(" | ");
        sb.append(" mRouterSSID='").append(mRouterSSID).append("'");
        sb.append(" | ");
        // 密码不输出明文
        sb.append(" mRouterPassword='").append(mRouterPassword == null ? "null" : "******").append("'");
        sb.append(" | ");
        sb.append(" mConfigureType='").append(mConfigureType).append("'");
        sb.append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
