package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.table.ModuleHistoryTable;
import com.branoro.map.sdk.model.ModuleHistoryInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 描述：模块使用记录的读写
 */
public class ModuleHistoryDao extends BaseDao<ModuleHistoryInfo, Integer> {

    private static ModuleHistoryDao instance;
    private ModuleHistoryDao() {
    }

    public static synchronized ModuleHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleHistoryDao();
        }
        return instance;
    }

    @Override
    public Dao<ModuleHistoryInfo, Integer> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelper(MapSDK.getContext()).getDao(ModuleHistoryInfo.class);
    }

    /** The most recently used modules, newest first. */
    public List<ModuleHistoryInfo> queryForLastTime(int count) throws SQLException {
        return getDao().queryBuilder().orderBy(ModuleHistoryTable.FIELD_LAST_TIME, false)
                .limit((long) count).query();
    }
}
