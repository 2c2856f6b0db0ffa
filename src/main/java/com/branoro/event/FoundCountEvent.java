package com.branoro.event;

/**
 * The badge count of the discover tab.
 */
public class FoundCountEvent {

    private final int count;

    public FoundCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
