/*
 * Response model holding a list of TeamInfo entries, which is null until set.
 */
package com.branoro.im.sdk.model.resp;

import com.branoro.im.sdk.model.TeamInfo;

import java.util.List;

public class TeamResp {
    private List<TeamInfo> teamlist;

    public List<TeamInfo> getTeamlist() {
        return teamlist;
    }

    public void setTeamlist(List<TeamInfo> teamlist) {
        this.teamlist = teamlist;
    }
}
