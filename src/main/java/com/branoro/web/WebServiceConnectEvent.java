/*
 * Event that reports whether the web service connection is now connected or disconnected; its
 * status cannot be changed after construction.
 */
package com.branoro.web;

public class WebServiceConnectEvent {

    private Status status;

    public WebServiceConnectEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        Connected,
        Disconnected;
    }
}
