package com.branoro.im.sdk.events;

/**
 * A team was dismissed by its owner.
 */
public class GroupDismissEvent {
    private String from;
    private String teamId;
    private String teamName;

    public GroupDismissEvent(String from, String teamId, String teamName) {
        this.from = from;
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public String getFrom() {
        return from;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }
}
