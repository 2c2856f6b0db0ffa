/*
 * Builds the router configuration payload: the encryption type, the SSID length, the password
 * length, then the SSID bytes followed by the password bytes.
 */
package com.branoro.msmartsdk.access.local.request;

/**
 * <p>
 * 写WIFI配置信息请求类
 * </p>
 *
 */
public class WriteWifiCfgRequest {

    /**
     * The fields are public as well as exposed through accessors, and toBytes reads their values
     * at the moment it is called.
     */
    public String routerSSID;           // 路由器SSID
    public String routerPwd;            // 路由器密码
    public byte routerEncryptType;      // 路由器加密类型

    public WriteWifiCfgRequest(String routerSSID, String routerPwd, byte routerEncryptType) {
        this.routerSSID = routerSSID;
        this.routerPwd = routerPwd;
        this.routerEncryptType = routerEncryptType;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public String getRouterPwd() {
        return routerPwd;
    }

    public void setRouterPwd(String routerPwd) {
        this.routerPwd = routerPwd;
    }

    public byte getRouterEncryptType() {
        return routerEncryptType;
    }

    public void setRouterEncryptType(byte routerEncryptType) {
        this.routerEncryptType = routerEncryptType;
    }

    /**
     * 将请求内容转字节数组
     *
     * @return 字节数组
     */
    public byte[] toBytes() {
        byte[] bytes = null;

        // If either string is null, toBytes returns null. Empty strings are accepted and give a
        // 3-byte payload with zero lengths.
        if (routerSSID != null && routerPwd != null) {
            byte[] routerSSIDBytes = routerSSID.getBytes();
            byte[] routerPwdBytes = routerPwd.getBytes();
            // For example, type 4, SSID "home" and password "12345678" give 3+4+8 = 15 bytes: {4,
            // 4, 8, 'h','o','m','e', '1'…'8'}.
            bytes = new byte[3 + routerSSIDBytes.length + routerPwdBytes.length];
            bytes[0] = routerEncryptType;
            // Each length is cast to one byte, and both strings use the platform default charset.
            bytes[1] = (byte) routerSSIDBytes.length;
            bytes[2] = (byte) routerPwdBytes.length;
            System.arraycopy(routerSSIDBytes, 0, bytes, 3, routerSSIDBytes.length);
            // The password starts right after the SSID, at offset 3 plus the SSID length.
            System.arraycopy(routerPwdBytes, 0, bytes, routerSSIDBytes.length + 3, routerPwdBytes.length);
        }
        return bytes;
    }
}
