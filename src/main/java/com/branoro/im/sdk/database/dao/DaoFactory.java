package com.branoro.im.sdk.database.dao;

import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * DAOs over the current user's IM database.
 */
public class DaoFactory {
    private DaoFactory() {
    }

    public static GroupMemberDao getGroupMemberDao() throws SQLException {
        return new GroupMemberDao(IMSQLiteOpenHelper.getHelper().getConnectionSource());
    }

    public static TeamInfoDao getTeamInfoDao() throws SQLException {
        return new TeamInfoDao(IMSQLiteOpenHelper.getHelper().getConnectionSource());
    }

    public static Dao<IMMessage, Integer> getMessageDao() throws SQLException {
        return IMSQLiteOpenHelper.getHelper().getDao(IMMessage.class);
    }

    public static Dao<IMSession, String> getSessionDao() throws SQLException {
        return IMSQLiteOpenHelper.getHelper().getDao(IMSession.class);
    }
}
