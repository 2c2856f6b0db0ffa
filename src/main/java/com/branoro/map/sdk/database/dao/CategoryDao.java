package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.table.CategoryTable;
import com.branoro.map.sdk.model.CategoryInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * 描述：分类表的读写
 */
public class CategoryDao extends BaseDao<CategoryInfo, Integer> {

    private static CategoryDao instance;
    private CategoryDao() {
    }

    public static synchronized CategoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDao();
        }
        return instance;
    }

    @Override
    public Dao<CategoryInfo, Integer> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelper(MapSDK.getContext()).getDao(CategoryInfo.class);
    }

    public List<CategoryInfo> queryAllBySort(boolean ascending) throws SQLException {
        return getDao().queryBuilder().orderBy(CategoryTable.FIELD_SEQ, ascending).query();
    }
}
