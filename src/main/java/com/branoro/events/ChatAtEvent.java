package com.branoro.events;

/**
 * A group bulletin was published with an @ of its members: the text and who is meant.
 */
public class ChatAtEvent {

    private final String msg;
    private final String[] atIds;
    private final String[] atAppkeys;

    public ChatAtEvent(String msg, String[] atIds, String[] atAppkeys) {
        this.msg = msg;
        this.atIds = atIds;
        this.atAppkeys = atAppkeys;
    }

    public String getMsg() {
        return msg;
    }

    public String[] getAtIds() {
        return atIds;
    }

    public String[] getAtAppkeys() {
        return atAppkeys;
    }
}
