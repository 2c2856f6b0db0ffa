/*
 * Reports a login outcome as an int state that only the two factory methods set.
 */
package com.branoro.events;

public class McLoginEvent {

    //登录事件
    private static final int FAIL = 0;
    private static final int SUCCESS = 1;
    private int state;

    /**
     * The implicit public constructor leaves state at 0, which equals FAIL, so an instance built
     * directly reads as failed.
     */
    public static McLoginEvent success() {
        McLoginEvent event = new McLoginEvent();
        event.state = SUCCESS;
        return event;
    }

    public static McLoginEvent fail() {
        McLoginEvent event = new McLoginEvent();
        event.state = FAIL;
        return event;
    }

    /**
     * True only when state equals 1.
     */
    public boolean isSuccess() {
        return state == SUCCESS;
    }
}
