/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): the tracked entity: the service id, the entity's name and the foreground notification.
 */
package com.baidu.trace;

import android.app.Notification;

public class Trace {
    private final long serviceId;
    private final String entityName;
    private final boolean needObjectStorage;
    private final Notification notification;

    public Trace(long serviceId, String entityName, boolean needObjectStorage, Notification notification) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.needObjectStorage = needObjectStorage;
        this.notification = notification;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public Notification getNotification() {
        return notification;
    }
}
