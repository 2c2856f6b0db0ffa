package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.MapUserInfo;

import java.sql.SQLException;

/**
 * 描述：登录过的用户
 */
public class UserDao extends BaseDao<MapUserInfo, String> {

    private static UserDao instance;
    private UserDao() {
    }

    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    @Override
    public Dao<MapUserInfo, String> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelper(MapSDK.getContext()).getDao(MapUserInfo.class);
    }

    /** The user who logged in last, or null. */
    public MapUserInfo getLastLoginUser() throws SQLException {
        return getDao().queryBuilder().orderBy("lastLoginTime", false).queryForFirst();
    }
}
