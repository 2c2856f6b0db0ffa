package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

/**
 * 设备所连路由器的 SSID 和密码，用于无 token 时的密钥协商
 */
public class SstWifiInfo {

    private final String mSsid;
    private final String mPassword;

    public SstWifiInfo(String ssid, String password) {
        this.mSsid = ssid;
        this.mPassword = password;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }
}
