/*
 * The reboot payload is a single zero byte and has no fields.
 */
package com.branoro.msmartsdk.access.local.request;

/** 表示请求智能设备进行重启 */
public class RebootRequest {

    public byte[] toBytes() {
        return new byte[]{0x00};
    }
}
