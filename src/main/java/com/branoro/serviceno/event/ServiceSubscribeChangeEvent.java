package com.branoro.serviceno.event;

/** The subscribed numbers changed: one added or deleted, or all reloaded. */
public class ServiceSubscribeChangeEvent {

    public enum Action {
        ADD, DELETE, REFRESH
    }

    /** Whether an open chat with the deleted number closes. */
    public boolean needChatFinish = true;
    private final Action action;
    private String serviceId;

    public ServiceSubscribeChangeEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
