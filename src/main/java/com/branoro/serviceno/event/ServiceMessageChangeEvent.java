/*
 * Carries a change notice for service messages in one of three shapes: empty, a session sid only,
 * or a push message together with its service. Each constructor sets only its own fields and
 * leaves the others null. A receiver should therefore check which getters return values before
 * using them. The setters can fill in or replace any field after construction.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServicePushInfo;

public class ServiceMessageChangeEvent {

    private ServicePushInfo pushInfo;

    private ServiceInfo serviceInfo;

    private String sessionSid;

    public ServiceMessageChangeEvent() {
    }

    public ServiceMessageChangeEvent(String sessionSid) {
        this.sessionSid = sessionSid;
    }

    public ServiceMessageChangeEvent(ServicePushInfo pushInfo,ServiceInfo serviceInfo) {
        this.pushInfo = pushInfo;
        this.serviceInfo = serviceInfo;
    }

    public ServicePushInfo getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(ServicePushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getSessionSid() {
        return sessionSid;
    }

    public void setSessionSid(String sessionSid) {
        this.sessionSid = sessionSid;
    }
}
