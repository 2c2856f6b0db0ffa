package com.branoro.im.sdk.model.resp;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * The team a face-to-face group became.
 */
public class ApplyPrivateGroupResp {
    private TeamInfo team;

    public TeamInfo getTeam() {
        return team;
    }
}

