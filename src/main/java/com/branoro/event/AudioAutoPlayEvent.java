package com.branoro.event;

/**
 * The voice message at this position of the chat plays next.
 */
public class AudioAutoPlayEvent {

    private final int pos;

    public AudioAutoPlayEvent(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }
}
