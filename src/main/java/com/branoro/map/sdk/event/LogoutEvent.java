package com.branoro.map.sdk.event;

/**
 * 描述：用户已退出登录
 */
public class LogoutEvent {
}
