package com.branoro.im.sdk.database.dao;

import com.branoro.im.sdk.model.TeamInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Teams (table TeamInfo), keyed by team_id. DaoFactory hands out one per open database; it keeps
 * the teams it reads and writes, for lists that look a team up per row (queryForTeamIdFromCache).
 */
public class TeamInfoDao extends BaseDaoImpl<TeamInfo, String> {
    /** The table's writes. */
    private static final Object WRITE = new Object();
    private final Map<String, TeamInfo> cache = new ConcurrentHashMap<>();

    TeamInfoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TeamInfo.class);
    }

    private TeamInfo keep(TeamInfo team) {
        if (team != null && team.getTeam_id() != null) {
            cache.put(team.getTeam_id(), team);
        }
        return team;
    }

    private List<TeamInfo> keep(List<TeamInfo> teams) {
        for (TeamInfo team : teams) {
            keep(team);
        }
        return teams;
    }

    /**
     * Adds the team, or updates it when it is stored already: the team list (GroupChatManagerImpl,
     * on a pool thread) and a join notice (ResponseHandler, on the link's worker) may each find a
     * team absent and then add it.
     */
    @Override
    public int create(TeamInfo team) throws SQLException {
        synchronized (WRITE) {
            boolean stored = team.getTeam_id() != null && idExists(team.getTeam_id());
            int rows = stored ? update(team) : super.create(team);
            if (!stored) {
                keep(team);
            }
            return rows;
        }
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(TeamInfo team) throws SQLException {
        synchronized (WRITE) {
            CreateOrUpdateStatus status = super.createOrUpdate(team);
            if (status.isCreated()) {
                keep(team);
            }
            return status;
        }
    }

    @Override
    public int update(TeamInfo team) throws SQLException {
        int rows = super.update(team);
        if (team != null && team.getTeam_id() != null) {
            cache.remove(team.getTeam_id());   // the row may hold more than this partial copy
        }
        return rows;
    }

    @Override
    public int deleteById(String teamId) throws SQLException {
        cache.remove(teamId);
        return super.deleteById(teamId);
    }

    public TeamInfo queryForTeamId(String teamId) throws SQLException {
        return keep(queryForId(teamId));
    }

    /**
     * The team as last read or written through this DAO, else as stored; null when unknown or
     * the database fails.
     */
    public TeamInfo queryForTeamIdFromCache(String teamId) {
        TeamInfo team = teamId == null ? null : cache.get(teamId);
        if (team == null && teamId != null) {
            try {
                team = queryForTeamId(teamId);
            } catch (SQLException e) {
                return null;
            }
        }
        return team;
    }

    /**
     * The teams the user belongs to (valid 1).
     */
    public List<TeamInfo> queryList() throws SQLException {
        return keep(queryBuilder().where().eq("valid", 1).query());
    }
}
