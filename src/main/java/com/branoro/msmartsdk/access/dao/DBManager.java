/*
 * Holds one process-wide database helper and one instance of each of nine table DAOs. initDatabase
 * must run before anything else: it fills mDaoMap first, then builds DBHelper and opens the
 * database, so that DBHelper.onCreate can walk the map and have every registered DAO drop and
 * recreate its table when the database file is new. Until then mSQLiteOpenHelper stays null, each
 * getter returns null, and getDBHelper, through which every DAO reaches the database, returns null
 * as well. Later initDatabase calls do nothing, whatever name or version they pass.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public final class DBManager {
    /**
     * Name and version constants for callers; initDatabase does not read them and uses only the
     * arguments it is given.
     */
    public static final String DB_NAME = "MSMART_SDK3";
    public static final int DB_VERSION = 1;

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still share a
     * single instance.
     */
    private static DBManager mInstance;

    /**
     * Keyed by each DAO's class name, and Hashtable synchronizes access. Filled only in
     * initDatabase, and read both by the getters and by DBHelper.onCreate.
     */
    private final Map<String, BaseDao> mDaoMap = new Hashtable<String, BaseDao>();
    /**
     * Doubles as the initialized flag. It is volatile so that getters, which read it without the
     * lock, see the helper assigned inside the synchronized initDatabase.
     */
    private volatile SQLiteOpenHelper mSQLiteOpenHelper;

    private DBManager() {
    }

    public static synchronized DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
        }

        return mInstance;
    }

    /**
     * 初始化数据库
     *
     * @param context 上下文
     * @param dbName  数据库名称
     * @param version 数据库版本
     */
    public synchronized void initDatabase(Context context, String dbName, int version) {
        if (mSQLiteOpenHelper == null) {
            final DeviceDao deviceDao = new DeviceDao();
            final DeviceTypeNameDao deviceTypeNameDao = new DeviceTypeNameDao();
            final UserAccountDao userAccountDao = new UserAccountDao();
            final UserDao userDao = new UserDao();
            final UserDeviceDao userDeviceDao = new UserDeviceDao();
            final UserFriendDao userFriendDao = new UserFriendDao();
            final UserFamilyDao userFamilyDao = new UserFamilyDao();
            final FamilyDao familyDao = new FamilyDao();
            final FamilyDeviceDao familyDeviceDao = new FamilyDeviceDao();

            // Registration must come before the helper is built and opened below, because onCreate
            // creates tables only for DAOs already in the map.
            mDaoMap.put(DeviceDao.class.getName(), deviceDao);
            mDaoMap.put(DeviceTypeNameDao.class.getName(), deviceTypeNameDao);
            mDaoMap.put(UserAccountDao.class.getName(), userAccountDao);
            mDaoMap.put(UserDao.class.getName(), userDao);
            mDaoMap.put(UserDeviceDao.class.getName(), userDeviceDao);
            mDaoMap.put(UserFriendDao.class.getName(), userFriendDao);
            mDaoMap.put(UserFamilyDao.class.getName(), userFamilyDao);
            mDaoMap.put(FamilyDao.class.getName(), familyDao);
            mDaoMap.put(FamilyDeviceDao.class.getName(), familyDeviceDao);

            // The application context keeps the long-lived singleton from holding a short-lived
            // context such as an Activity.
            mSQLiteOpenHelper = new DBHelper(context.getApplicationContext(), dbName, null, version);
            // 打开数据库，必要时触发建表
            mSQLiteOpenHelper.getReadableDatabase();
        }
    }

    /**
     * 得到 Device 表的操作对象
     *
     * @return Device 表的操作对象。如果初始化之前调用，则返回 null
     */
    public DeviceDao getDeviceDao() {
        // The same null check guards every getter below. A non-null helper implies the map was
        // filled first in initDatabase, so the lookup and cast find the registered instance.
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (DeviceDao) mDaoMap.get(DeviceDao.class.getName());
    }

    /**
     * 得到 DeviceTypeName 表的操作对象
     *
     * @return DeviceTypeName 表的操作对象。如果初始化之前调用，则返回 null
     */
    public DeviceTypeNameDao getDeviceTypeNameDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (DeviceTypeNameDao) mDaoMap.get(DeviceTypeNameDao.class.getName());
    }

    /**
     * 得到 FamilyDao 表的操作对象
     *
     * @return Family 表的操作对象。如果初始化之前调用，则返回 null
     */
    public FamilyDao getFamilyDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (FamilyDao) mDaoMap.get(FamilyDao.class.getName());
    }

    /**
     * 得到 FamilyDeviceDao 表的操作对象
     *
     * @return Family_Device 表的操作对象。如果初始化之前调用，则返回 null
     */
    public FamilyDeviceDao getFamilyDeviceDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (FamilyDeviceDao) mDaoMap.get(FamilyDeviceDao.class.getName());
    }

    /**
     * 得到 User_Account 表的操作对象
     *
     * @return User_Account 表的操作对象。如果初始化之前调用，则返回 null
     */
    public UserAccountDao getUserAccountDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (UserAccountDao) mDaoMap.get(UserAccountDao.class.getName());
    }

    /**
     * 得到 User 表的操作对象
     *
     * @return User 表的操作对象。如果初始化之前调用，则返回 null
     */
    public UserDao getUserDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (UserDao) mDaoMap.get(UserDao.class.getName());
    }

    /**
     * 得到 User_Device 表的操作对象
     *
     * @return User_Device 表的操作对象。如果初始化之前调用，则返回 null
     */
    public UserDeviceDao getUserDeviceDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (UserDeviceDao) mDaoMap.get(UserDeviceDao.class.getName());
    }

    /**
     * 得到 User_Family 表的操作对象
     *
     * @return User_Family 表的操作对象。如果初始化之前调用，则返回 null
     */
    public UserFamilyDao getUserFamilyDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (UserFamilyDao) mDaoMap.get(UserFamilyDao.class.getName());
    }

    /**
     * 得到 User_Friend 表的操作对象
     *
     * @return User_Friend 表的操作对象。如果初始化之前调用，则返回 null
     */
    public UserFriendDao getUserFriendDao() {
        if (mSQLiteOpenHelper == null) {
            return null;
        }
        return (UserFriendDao) mDaoMap.get(UserFriendDao.class.getName());
    }

    SQLiteOpenHelper getDBHelper() {
        return mSQLiteOpenHelper;
    }

    /**
     * A non-static inner class, so that onCreate can read the outer mDaoMap.
     */
    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file has no schema yet. Each DAO drops its table if
            // present and then creates it. Hashtable gives no fixed iteration order, so the
            // creation order across DAOs is not fixed.
            final Collection<BaseDao> daoCollection = mDaoMap.values();
            for (BaseDao baseDao : daoCollection) {
                baseDao.onCreateTable(db);
            }
        }

        /**
         * The body is empty, so raising the version passed to initDatabase changes no table, and
         * onCreate does not run again for an existing file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * The empty override lets a lower requested version open the file unchanged, where the
         * SQLiteOpenHelper default would throw.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {

        }
    }
}
