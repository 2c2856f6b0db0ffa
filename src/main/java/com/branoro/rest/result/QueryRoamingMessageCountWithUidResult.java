package com.branoro.rest.result;

/**
 * How many messages of a session the server keeps.
 */
public class QueryRoamingMessageCountWithUidResult {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
