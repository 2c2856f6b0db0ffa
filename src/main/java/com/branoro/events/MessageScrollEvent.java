/*
 * Carries either a scroll position or a top flag, depending on the constructor used.
 */
package com.branoro.events;

public class MessageScrollEvent {

    //消息滚动的事件
    public int pos;
    public boolean top = false;

    /**
     * Leaves top false.
     */
    public MessageScrollEvent(int pos) {
        this.pos = pos;
    }

    /**
     * Leaves pos at 0.
     */
    public MessageScrollEvent(boolean top) {
        this.top = top;
    }
}
