package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;

/**
 * The current user was added to a team.
 */
public class TeamJoinEvent {
    private TeamInfo teamInfo;
    private IMMessage message;

    public TeamJoinEvent(TeamInfo teamInfo, IMMessage message) {
        this.teamInfo = teamInfo;
        this.message = message;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public IMMessage getMessage() {
        return message;
    }
}
