package com.branoro.map.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;

/**
 * 功能描述：平台数据库 <br>
 * One database per user ("map_&lt;uid&gt;.db", "map.db" before any login): the modules, their
 * categories and use history, and the users who logged in. The helper of the last uid asked for
 * is the current one; the DAOs work on it.
 */
public class MSSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static MSSqliteOpenHelper current;

    private final Context context;
    private final String uid;

    private MSSqliteOpenHelper(Context context, String uid) {
        super(context, TextUtils.isEmpty(uid) ? "map.db" : "map_" + uid + ".db", null, DATABASE_VERSION);
        this.context = context;
        this.uid = uid;
    }

    /** The helper of this user's database (in the given app), which becomes the current one. */
    public static synchronized MSSqliteOpenHelper getHelperWithUid(Context context, String uid) {
        if (current == null || !TextUtils.equals(current.uid, uid) || !current.isOpen()
                || current.context != context.getApplicationContext()) {
            if (current != null) {
                current.close();
            }
            current = new MSSqliteOpenHelper(context.getApplicationContext(), uid);
        }
        return current;
    }

    /** The current helper: that of the signed-in user. */
    public static MSSqliteOpenHelper getHelper(Context context) {
        return getHelperWithUid(context, MapSDK.getUid());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MapUserInfo.class);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }
}
