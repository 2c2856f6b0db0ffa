package com.branoro.im.sdk.events;

/**
 * Managers were removed from a team.
 */
public class RemoveTeamManagerEvent {
    private String teamId;
    private String from;
    private String[] uids;

    public RemoveTeamManagerEvent(String teamId, String from, String[] uids) {
        this.teamId = teamId;
        this.from = from;
        this.uids = uids;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getFrom() {
        return from;
    }

    public String[] getUids() {
        return uids;
    }
}
