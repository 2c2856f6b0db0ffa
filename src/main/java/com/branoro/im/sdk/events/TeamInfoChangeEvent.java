package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * A team whose information changed.
 */
public class TeamInfoChangeEvent {
    private TeamInfo teamInfo;

    public TeamInfoChangeEvent(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }
}
