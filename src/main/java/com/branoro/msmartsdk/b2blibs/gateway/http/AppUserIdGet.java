package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * 扫码登录网关的同步ID
 */
public class AppUserIdGet {
    private String syncid;

    public String getSyncid() {
        return syncid;
    }
}
