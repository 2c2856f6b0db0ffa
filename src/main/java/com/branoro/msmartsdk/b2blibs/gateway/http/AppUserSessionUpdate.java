package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * 网关接口的返回（调用方只检查是否成功，不读取内容）
 */
public class AppUserSessionUpdate {
}
