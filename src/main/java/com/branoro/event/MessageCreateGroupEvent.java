package com.branoro.event;

/**
 * Contacts were chosen for a new group (from the message list): the members as JSON and the name.
 */
public class MessageCreateGroupEvent {

    private final String json;
    private final String groupName;

    public MessageCreateGroupEvent(String json, String groupName) {
        this.json = json;
        this.groupName = groupName;
    }

    public String getJson() {
        return json;
    }

    public String getGroupName() {
        return groupName;
    }
}
