package com.branoro.event;

/**
 * Contacts were chosen for a new group (from the groups list): the members as JSON and the name.
 */
public class ConstantsCreateGroupEvent {

    private final String json;
    private final String name;

    public ConstantsCreateGroupEvent(String json, String name) {
        this.json = json;
        this.name = name;
    }

    public String getJson() {
        return json;
    }

    public String getName() {
        return name;
    }
}
