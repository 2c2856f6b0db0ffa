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
    /** The table's writes; DaoFactory makes a DAO per call, so the lock is the class's. */
    private static final Object WRITE = new Object();

    TeamInfoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TeamInfo.class);
    }

    /**
     * Adds the team, or updates it when it is stored already: the team list (GroupChatManagerImpl,
     * on a pool thread) and a join notice (ResponseHandler, on the link's worker) may each find a
     * team absent and then add it.
     */
    @Override
    public int create(TeamInfo team) throws SQLException {
        synchronized (WRITE) {
            return team.getTeam_id() != null && idExists(team.getTeam_id()) ? update(team) : super.create(team);
        }
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(TeamInfo team) throws SQLException {
        synchronized (WRITE) {
            return super.createOrUpdate(team);
        }
    }

    public TeamInfo queryForTeamId(String teamId) throws SQLException {
        return queryForId(teamId);
    }

    public List<TeamInfo> queryValid() throws SQLException {
        return queryBuilder().where().eq("valid", 1).query();
    }
}

