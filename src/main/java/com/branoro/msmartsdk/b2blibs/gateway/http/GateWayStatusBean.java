package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * 网关状态：布防（1 为布防）与子设备数
 */
public class GateWayStatusBean {
    private int guard;
    private int devnum;

    public int getGuard() {
        return guard;
    }

    public int getDevnum() {
        return devnum;
    }
}
