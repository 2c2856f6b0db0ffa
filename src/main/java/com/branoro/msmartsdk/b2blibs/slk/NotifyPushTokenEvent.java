package com.branoro.msmartsdk.b2blibs.slk;

/**
 * 推送通道下发了新的推送标识
 */
public class NotifyPushTokenEvent {

    private final String token;

    public NotifyPushTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
