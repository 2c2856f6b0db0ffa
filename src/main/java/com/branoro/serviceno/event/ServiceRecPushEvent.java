/*
 * Carries a sid and its push message as public fields, both set by the single constructor.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServicePushInfo;

/**
 * 服务号推送消息回执事件
 */
public class ServiceRecPushEvent {
    public int sid;

    public ServicePushInfo pushInfo;

    public ServiceRecPushEvent(int sid, ServicePushInfo pushInfo) {
        this.sid = sid;
        this.pushInfo = pushInfo;
    }
}
