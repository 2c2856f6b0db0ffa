package com.branoro.msmartsdk.access.security.secsmarts.utils;

/**
 * Sst 安全模块的配置
 */
public final class SstSetting {

    /** 是否兼容不走 Sst 协议（明文 5A5A 报文）的旧设备 */
    public static final boolean SUPPORT_LEGACY = true;

    private SstSetting() {
    }
}
