/*
 * Response model holding the single TeamInfo returned for a created team.
 */
package com.branoro.im.sdk.model.resp;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * create team response
 */
public class CreateTeamResp {

    private TeamInfo team;

    public TeamInfo getTeam() {
        return team;
    }

    public void setTeam(TeamInfo team) {
        this.team = team;
    }
}
