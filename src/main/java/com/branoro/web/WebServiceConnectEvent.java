package com.branoro.web;

public class WebServiceConnectEvent {

    private Status status;

    public WebServiceConnectEvent(Status status) {
        this.status = status;
    }

    public enum Status {
        Connected,
        Disconnected;
    }
}
