package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServicePushInfo;

/** A push of a service number was stored (the session list shows it). */
public class ServiceSavePushEvent {
    private final ServicePushInfo pushInfo;
    private final int sid;
    private final String title;
    private final String icon;

    public ServiceSavePushEvent(ServicePushInfo pushInfo, int sid, String title, String icon) {
        this.pushInfo = pushInfo;
        this.sid = sid;
        this.title = title;
        this.icon = icon;
    }

    public ServicePushInfo getPushInfo() {
        return pushInfo;
    }

    public int getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
