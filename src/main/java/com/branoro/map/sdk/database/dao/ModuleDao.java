package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.map.sdk.MapSDK;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.table.ModuleTable;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.ModuleState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：模块表的读写 <br>
 * "Effective" modules are those the last catalogue listed (not deprecated) and that are not hidden.
 */
public class ModuleDao extends BaseDao<ModuleInfo, String> {

    private static ModuleDao instance;
    private ModuleDao() {
    }

    public static synchronized ModuleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleDao();
        }
        return instance;
    }

    @Override
    public Dao<ModuleInfo, String> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelper(MapSDK.getContext()).getDao(ModuleInfo.class);
    }

    public ModuleInfo queryForIdentifier(String identifier) throws SQLException {
        return getDao().queryForId(identifier);
    }

    /** The module as the catalogue now lists it, keeping what this device knows: its state and installed version. */
    public void insertOrUpdate(ModuleInfo module) throws SQLException {
        ModuleInfo local = getDao().queryForId(module.getIdentifier());
        if (local != null) {
            module.setState(local.getState());
            module.setOldVersion(local.getOldVersion());
            module.setOldBuildNo(local.getOldBuildNo());
        } else {
            module.setState(ModuleState.UNINSTALL);
        }
        module.setDeprecated(false);
        getDao().createOrUpdate(module);
    }

    /** Marks every module as no longer listed; the catalogue then clears the mark of those it lists. */
    public void deprecateAll() throws SQLException {
        UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
        update.updateColumnValue(ModuleTable.FIELD_DEPRECATED, true);
        update.update();
    }

    public void setState(String identifier, int state) {
        try {
            UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
            update.updateColumnValue(ModuleTable.FIELD_STATE, state);
            update.where().eq(ModuleTable.FIELD_IDENTIFIER, identifier);
            update.update();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /** After an install: the installed version is the one just unpacked. */
    public void convertVersion(ModuleInfo module) throws SQLException {
        module.setOldVersion(module.getVersion());
        module.setOldBuildNo(module.getBuildNo());
        UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
        update.updateColumnValue(ModuleTable.FIELD_OLD_VERSION, module.getVersion());
        update.updateColumnValue(ModuleTable.FIELD_OLD_BUILD_NO, module.getBuildNo());
        update.where().eq(ModuleTable.FIELD_IDENTIFIER, module.getIdentifier());
        update.update();
    }

    public void addFavorite(ModuleInfo module) throws SQLException {
        UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
        update.updateColumnValue(ModuleTable.FIELD_FAVORITE, true);
        update.updateColumnValue(ModuleTable.FIELD_DISPLAY_TYPE, 2);
        update.where().eq(ModuleTable.FIELD_IDENTIFIER, module.getIdentifier());
        update.update();
        module.setFavorite(true);
    }

    public void removeFavorite(ModuleInfo module) throws SQLException {
        UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
        update.updateColumnValue(ModuleTable.FIELD_FAVORITE, false);
        update.updateColumnValue(ModuleTable.FIELD_STATE, ModuleState.UNINSTALL);
        update.where().eq(ModuleTable.FIELD_IDENTIFIER, module.getIdentifier());
        update.update();
        module.setFavorite(false);
    }

    public void updateBadgeCount(String identifier, int count) throws SQLException {
        UpdateBuilder<ModuleInfo, String> update = getDao().updateBuilder();
        update.updateColumnValue(ModuleTable.FIELD_TASK_COUNT, count);
        update.where().eq(ModuleTable.FIELD_IDENTIFIER, identifier);
        update.update();
    }

    @Override
    public List<ModuleInfo> queryAll() throws SQLException {
        return getDao().queryBuilder().orderBy(ModuleTable.FIELD_SEQ, true)
                .where().eq(ModuleTable.FIELD_DEPRECATED, false).query();
    }

    /** The store: every effective module, in the store's order. */
    public List<ModuleInfo> queryForEffective() throws SQLException {
        return getDao().queryBuilder().orderBy(ModuleTable.FIELD_SEQSHOPPING, true)
                .where().eq(ModuleTable.FIELD_DEPRECATED, false)
                .and().eq(ModuleTable.FIELD_HIDDEN, false).query();
    }

    /** The store grouped by category (categories in their order), each in the store's order. */
    public List<ModuleInfo> queryForEffectiveByCategory() throws SQLException {
        List<ModuleInfo> modules = new ArrayList<>();
        for (CategoryInfo category : CategoryDao.getInstance(MapSDK.getContext()).queryAllBySort(true)) {
            modules.addAll(getDao().queryBuilder().orderBy(ModuleTable.FIELD_SEQSHOPPING, true)
                    .where().eq(ModuleTable.FIELD_DEPRECATED, false)
                    .and().eq(ModuleTable.FIELD_HIDDEN, false)
                    .and().eq(ModuleTable.FIELD_CATEGORY_NAME, category.getName()).query());
        }
        return modules;
    }

    /** The user's modules (the workbench), in the user's order. */
    public List<ModuleInfo> queryForFavorite() throws SQLException {
        return favorites().query();
    }

    /** The user's modules under their categories: each category, then its modules. */
    public List<Object> queryForFavoriteWithCategory() throws SQLException {
        List<Object> rows = new ArrayList<>();
        for (CategoryInfo category : CategoryDao.getInstance(MapSDK.getContext()).queryAllBySort(true)) {
            List<ModuleInfo> modules = favorites().and().eq(ModuleTable.FIELD_CATEGORY_NAME, category.getName()).query();
            if (!modules.isEmpty()) {
                rows.add(category);
                rows.addAll(modules);
            }
        }
        return rows;
    }

    /** The user's modules that update themselves. */
    public List<ModuleInfo> queryForAutoUpdate() throws SQLException {
        return favorites().and().eq(ModuleTable.FIELD_AUTO_UPDATE, true).query();
    }

    private Where<ModuleInfo, String> favorites() throws SQLException {
        return getDao().queryBuilder().orderBy(ModuleTable.FIELD_SEQ, true)
                .where().eq(ModuleTable.FIELD_FAVORITE, true)
                .and().eq(ModuleTable.FIELD_DEPRECATED, false)
                .and().eq(ModuleTable.FIELD_HIDDEN, false);
    }
}
