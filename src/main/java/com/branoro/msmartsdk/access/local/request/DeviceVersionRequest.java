package com.branoro.msmartsdk.access.local.request;

/**
 * <p>
 * 设备版本号请求类
 * </p>
 *
 */
public class DeviceVersionRequest {

    /**
     * Never assigned, so the request is always the single byte 0x00.
     */
    private byte reserved;                  // 保留字段

    /**
     * 将请求内容转字节数组
     *
     * @return 字节数组
     */
    public byte[] toBytes() {
        return new byte[]{reserved};
    }

}
