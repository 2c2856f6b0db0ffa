package com.solrorix.dc.event;

/**
 * The number of pending property work orders the SDK reported; the workplace shows it as a badge.
 */
public class SigeCountEvent {
    private int count;

    public SigeCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
