package com.branoro.events;

/**
 * The user's head picture changed: its url.
 */
public class RefreshHeadInfoEvent {

    private final String url;

    public RefreshHeadInfoEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
