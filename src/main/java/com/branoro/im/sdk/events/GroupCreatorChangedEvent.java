package com.branoro.im.sdk.events;

/**
 * A team changed owner.
 */
public class GroupCreatorChangedEvent {
    private String oldOwner;
    private String newOwner;
    private String teamId;

    public GroupCreatorChangedEvent(String oldOwner, String newOwner, String teamId) {
        this.oldOwner = oldOwner;
        this.newOwner = newOwner;
        this.teamId = teamId;
    }

    public String getOldOwner() {
        return oldOwner;
    }

    public String getNewOwner() {
        return newOwner;
    }

    public String getTeamId() {
        return teamId;
    }
}
