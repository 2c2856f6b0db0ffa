package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * A team the current user created; no team (null data) when the server refused the creation.
 */
public class TeamCreatedEvent {
    private TeamInfo data;

    public TeamCreatedEvent(TeamInfo data) {
        this.data = data;
    }

    public TeamInfo getData() {
        return data;
    }
}
