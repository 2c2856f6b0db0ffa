/*
 * Holds a ServiceMessageInfo and its ServiceInfo, with the same shape as
 * ServiceOpenContentDcEvent. The constructor accepts null values, and the setters can swap either
 * field after creation.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;

public class ServiceOpenContentEvent {

    public ServiceOpenContentEvent(ServiceMessageInfo info,ServiceInfo serviceInfo){
        this.info = info;
        this.serviceInfo = serviceInfo;
    }

    private ServiceMessageInfo info;

    private ServiceInfo serviceInfo;

    public ServiceMessageInfo getInfo() {
        return info;
    }

    public void setInfo(ServiceMessageInfo info) {
        this.info = info;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
