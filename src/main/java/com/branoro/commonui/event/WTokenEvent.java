package com.branoro.commonui.event;

/** The wallet token asked for by a WTokenStartEvent. */
public class WTokenEvent {
    private final String token;

    public WTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
