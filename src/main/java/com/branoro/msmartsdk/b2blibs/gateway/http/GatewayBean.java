package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * 家庭绑定的网关
 */
public class GatewayBean {
    private String gatewayid;
    private String gatewayname;

    public String getGatewayid() {
        return gatewayid;
    }

    public String getGatewayname() {
        return gatewayname;
    }
}
