package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.CallMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's own database of the logged-in user (mc_<uid>.db: the call log). {@link #clear()}
 * closes it and the org directory's, so the next user opens his own.
 */
public class McDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mc_%s.db";
    private static final int DATABASE_VERSION = 1;

    private static McDatabaseHelper helper;

    private McDatabaseHelper(Context context, String uid) {
        super(context, String.format(DATABASE_NAME, uid), null, DATABASE_VERSION);
    }

    public static synchronized McDatabaseHelper getHelper() {
        if (helper == null) {
            CommonApplication app = CommonApplication.getApp();
            helper = new McDatabaseHelper(app, app.getLastUid());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CallMessage.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /** Closes the user's databases. */
    public static synchronized void clear() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        try {
            OrgDaoFactory.clear(CommonApplication.getAppContext());
            OrganizationUserDao.getInstance().clearCache();
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
