package com.branoro.events;

/**
 * The unread count of the home tabs changed; count is the new number of one of them (0: count again).
 */
public class RefreshHomeUnreadEvent {

    private final int count;

    public RefreshHomeUnreadEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
