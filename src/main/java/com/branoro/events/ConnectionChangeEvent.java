package com.branoro.events;

/**
 * The network changed: the ConnectivityManager type now active, -1 for none.
 */
public class ConnectionChangeEvent {

    private final int type;

    public ConnectionChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
