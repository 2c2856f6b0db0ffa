/*
 * Builds a fixed 38-byte payload: 32 bytes of serial number at offsets 0–31, then 6 bytes at
 * offsets 32–37 taken from Util.hexStringToBytes(deviceID).
 */
package com.branoro.msmartsdk.access.local.request;

import com.branoro.msmartsdk.common.utils.Util;

/**
 * <p>
 * 设置自定义的设备ID请求类
 * </p>
 *
 */
public class WriteDeviceIDRequest {

    private String deviceSN;
    private String deviceID;

    public WriteDeviceIDRequest(String deviceSN, String deviceID) {
        this.deviceSN = deviceSN;
        this.deviceID = deviceID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * 将请求内容转字节数组
     *
     * @return 字节数组
     */
    public byte[] toBytes() {
        // A null or empty field leaves its slot filled with zeros.
        byte[] bytes = new byte[38];

        // 将sn码转为byte(32)
        if (deviceSN != null && deviceSN.length() > 0) {
            byte[] devSNBytes = deviceSN.getBytes();
            // Exactly 32 bytes are copied. An SN shorter than 32 bytes in the default charset
            // makes arraycopy throw IndexOutOfBoundsException, and a longer one is cut off.
            System.arraycopy(devSNBytes, 0, bytes, 0, 32);
        }

        // 将设备id码转为byte（6）
        if (deviceID != null && deviceID.length() > 0) {
            // Only the first 6 bytes of the converted ID are copied, so the conversion must yield
            // at least 6 bytes.
            System.arraycopy(Util.hexStringToBytes(deviceID), 0, bytes, 32, 6);
        }

        return bytes;
    }
}
