/*
 * Builds the payload of a device scan: one device-type byte, followed by a length-prefixed SSID
 * when an SSID filter is given.
 */
package com.branoro.msmartsdk.access.local.request;

/**
 * <p>
 * 设备搜索请求类
 * </p>
 *
 */
public class DeviceScanRequest {

    /**
     * -1 is the default when no type is given, and it is sent as the byte 0xFF.
     */
    private byte deviceType = -1;       // 设备类型
    private String deviceSSID;          // 设备SSID

    public DeviceScanRequest() {
    }

    public DeviceScanRequest(byte deviceType, String deviceSSID) {
        this.deviceType = deviceType;
        this.deviceSSID = deviceSSID;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    /**
     * 将请求内容转字节数组
     *
     * @return 返回字节数组
     */
    public byte[] toBytes() {
        byte[] bytes;
        // A null or whitespace-only SSID gives the two bytes {deviceType, 0}. Otherwise the
        // untrimmed SSID is used: for example "AB" gives {deviceType, 2, 'A', 'B'}.
        if (deviceSSID != null && deviceSSID.trim().length() > 0) {
            bytes = new byte[2 + deviceSSID.getBytes().length];
            bytes[0] = deviceType;
            // The length fits in one byte, and the SSID is encoded with the platform default
            // charset.
            bytes[1] = (byte) deviceSSID.getBytes().length;
            System.arraycopy(deviceSSID.getBytes(), 0, bytes, 2, deviceSSID.getBytes().length);
        } else {
            bytes = new byte[]{deviceType, 0x00};
        }
        return bytes;
    }
}
