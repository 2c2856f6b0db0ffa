package com.branoro.im.sdk.events;

/**
 * A member joined a team.
 */
public class TeamMemberAddEvent {
    private String from;
    private String teamId;
    private String teamName;
    private String fApp;
    private String nickName;

    public TeamMemberAddEvent(String from, String teamId, String teamName, String fApp, String nickName) {
        this.from = from;
        this.teamId = teamId;
        this.teamName = teamName;
        this.fApp = fApp;
        this.nickName = nickName;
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

    public String getfApp() {
        return fApp;
    }

    public String getNickName() {
        return nickName;
    }
}
