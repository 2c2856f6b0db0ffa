/*
 * Wraps one public int count, which the constructor sets and receivers read directly.
 */
package com.branoro.event;

public class RefreshAppBadgeEvent {

    public int count;

    public RefreshAppBadgeEvent(int count) {
        this.count = count;
    }
}
