package com.branoro.im.sdk.database.dao;

import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAOs over the current user's IM database.
 */
public class DaoFactory {
    /** The team DAO of the database open now (it keeps the teams it has seen). */
    private static TeamInfoDao teamInfoDao;

    private DaoFactory() {
    }

    public static GroupMemberDao getGroupMemberDao() throws SQLException {
        return new GroupMemberDao(IMSQLiteOpenHelper.getHelper().getConnectionSource());
    }

    /**
     * One per open database: a new one when MIMClient's user (and with him the database) changed.
     */
    public static synchronized TeamInfoDao getTeamInfoDao() {
        ConnectionSource source = IMSQLiteOpenHelper.getHelper().getConnectionSource();
        if (teamInfoDao == null || teamInfoDao.getConnectionSource() != source) {
            try {
                teamInfoDao = new TeamInfoDao(source);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return teamInfoDao;
    }

    public static Dao<IMMessage, Integer> getMessageDao() throws SQLException {
        return IMSQLiteOpenHelper.getHelper().getDao(IMMessage.class);
    }

    public static Dao<IMSession, String> getSessionDao() throws SQLException {
        return IMSQLiteOpenHelper.getHelper().getDao(IMSession.class);
    }
}
