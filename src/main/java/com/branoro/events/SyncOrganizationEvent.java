package com.branoro.events;

/**
 * Progress of the org directory sync: percent and what is being done.
 */
public class SyncOrganizationEvent {

    private final int progress;
    private final String description;

    public SyncOrganizationEvent(int progress, String description) {
        this.progress = progress;
        this.description = description;
    }

    public int getProgress() {
        return progress;
    }

    public String getDescription() {
        return description;
    }
}
