package com.branoro.im.sdk.database.dao;

import com.branoro.im.sdk.model.TeamInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Teams (table TeamInfo), keyed by team_id.
 */
public class TeamInfoDao extends BaseDaoImpl<TeamInfo, String> {

    TeamInfoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TeamInfo.class);
    }

    public TeamInfo queryForTeamId(String teamId) throws SQLException {
        return queryForId(teamId);
    }

    public List<TeamInfo> queryValid() throws SQLException {
        return queryBuilder().where().eq("valid", 1).query();
    }
}

