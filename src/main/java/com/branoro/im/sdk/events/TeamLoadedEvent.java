package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;
import java.util.List;

/**
 * The current user's teams, loaded from the server and saved.
 */
public class TeamLoadedEvent {
    private List<TeamInfo> teamInfos;

    public TeamLoadedEvent(List<TeamInfo> teamInfos) {
        this.teamInfos = teamInfos;
    }

    public List<TeamInfo> getTeamInfos() {
        return teamInfos;
    }
}
