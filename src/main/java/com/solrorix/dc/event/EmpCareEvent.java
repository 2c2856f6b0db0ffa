/*
 * Carries the URL that EventBusReceiver opens in a full-screen web page.
 */
package com.solrorix.dc.event;

public class EmpCareEvent {
    private String url;

    public EmpCareEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
