package com.branoro.serviceno.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.serviceno.dao.table.ServiceMenuTable;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** The service numbers' database of a user (service_<uid>.db): numbers, pushes, their articles, menus. */
public class ServiceDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int VERSION = 1;
    private static ServiceDatabaseHelper helper;
    private static String helperUid;

    private Dao<ServiceInfo, Integer> serviceDao;
    private Dao<ServicePushInfo, Integer> servicePushDao;
    private Dao<ServiceMessageInfo, Integer> serviceMessageDao;

    private ServiceDatabaseHelper(Context context, String uid) {
        super(context, "service_" + uid + ".db", null, VERSION);
    }

    /** The helper of the user (another user's helper is closed). */
    public static synchronized ServiceDatabaseHelper getHelper(Context context, String uid) {
        if (helper == null || !String.valueOf(uid).equals(helperUid)) {
            logout();
            helper = new ServiceDatabaseHelper(context.getApplicationContext(), uid);
            helperUid = String.valueOf(uid);
        }
        return helper;
    }

    /** Closes the user's database (on logout). */
    public static synchronized void logout() {
        if (helper != null) {
            helper.close();
            helper = null;
            helperUid = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ServiceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServicePushInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceMessageInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS ServiceMenuTable (" + ServiceMenuTable.FILED_MENU_ID + " INTEGER PRIMARY KEY, "
                + ServiceMenuTable.FILED_TYPE + " TEXT, " + ServiceMenuTable.FILED_TILE + " TEXT, "
                + ServiceMenuTable.FILED_KEYWORD + " TEXT, " + ServiceMenuTable.FILED_URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public synchronized Dao<ServiceInfo, Integer> getServiceDao() throws SQLException {
        if (serviceDao == null) {
            serviceDao = getDao(ServiceInfo.class);
        }
        return serviceDao;
    }

    public synchronized Dao<ServicePushInfo, Integer> getServicePushDao() throws SQLException {
        if (servicePushDao == null) {
            servicePushDao = getDao(ServicePushInfo.class);
        }
        return servicePushDao;
    }

    public synchronized Dao<ServiceMessageInfo, Integer> getServiceMessageDao() throws SQLException {
        if (serviceMessageDao == null) {
            serviceMessageDao = getDao(ServiceMessageInfo.class);
        }
        return serviceMessageDao;
    }
}
