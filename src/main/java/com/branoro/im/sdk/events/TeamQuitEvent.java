package com.branoro.im.sdk.events;

/**
 * A user left a team, or was removed from it.
 */
public class TeamQuitEvent {
    private String team_id;
    private String from;
    private String teamName;
    private String nickName;

    public TeamQuitEvent(String team_id, String from, String teamName, String nickName) {
        this.team_id = team_id;
        this.from = from;
        this.teamName = teamName;
        this.nickName = nickName;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getFrom() {
        return from;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getNickName() {
        return nickName;
    }
}
