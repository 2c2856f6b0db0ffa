/*
 * Serializable holder pairing a group name with one ServiceInfo subscription, read and written
 * through plain getters and setters; both fields stay null until set.
 */
package com.branoro.serviceno.info;

import java.io.Serializable;

public class ServiceGroupInfo implements Serializable {
    private String groupName;
    private ServiceInfo subscribe;



    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ServiceInfo getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(ServiceInfo subscribe) {
        this.subscribe = subscribe;
    }
}
