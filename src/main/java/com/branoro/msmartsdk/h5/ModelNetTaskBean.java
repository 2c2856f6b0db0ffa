package com.branoro.msmartsdk.h5;

/**
 * 设备页面发起的一次 B2B 网关请求：主机、端口、路径和请求体
 */
public class ModelNetTaskBean {
    public String domain;
    public int port;
    public String url;
    public String body;
}
