package com.branoro.events;

/**
 * A module's to-do count is to be fetched again.
 */
public class RefreshModuleTaskCountEvent {

    private final String identifier;

    public RefreshModuleTaskCountEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
