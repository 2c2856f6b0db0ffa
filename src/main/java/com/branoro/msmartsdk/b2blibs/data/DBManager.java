/*
 * Holds one process-wide database helper and the set of DAOs whose tables it creates. initDatabase
 * must run before any DAO call: it registers PushDao first and then opens the database. Opening it
 * runs onCreate on a new file, and onCreate builds every registered table. PushDao reaches the
 * open helper back through getInstance().getDBHelper().
 */
package com.branoro.msmartsdk.b2blibs.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Hashtable;
import java.util.Map;

public final class DBManager {

    /**
     * 数据库版本信息
     */
    public static final int DB_VERSION = 1;

    /**
     * 单例引用
     */
    private static DBManager sInstance;

    /**
     * SQLiteOpenHelper对象
     */
    private volatile SQLiteOpenHelper mSQLiteOpenHelper;

    /**
     * Dao对象集合
     */
    private final Map<String, BaseDao> mDaoMap = new Hashtable<>();

    public synchronized static DBManager getInstance() {
        // Lazy creation is guarded by the method-level lock, so concurrent first calls still yield
        // a single instance.
        if (null == sInstance) {
            sInstance = new DBManager();
        }
        return sInstance;
    }

    private DBManager() {

    }

    /**
     * 初始化数据库
     *
     * @param context   应用上下文
     * @param dbName    数据库名称
     * @param dbVersion 数据库版本
     */
    public synchronized void initDatabase(Context context, String dbName, int dbVersion) {
        // Repeat calls after the first are ignored, even with a different name or version.
        if (null == mSQLiteOpenHelper) {
            PushDao pushDao = new PushDao();
            // Registration must come before the helper opens the database, since onCreate only
            // builds tables for DAOs already in the map.
            mDaoMap.put(PushDao.class.getName(), pushDao);

            mSQLiteOpenHelper = new DBHelper(context.getApplicationContext(), dbName, null, dbVersion);
            // Forces the file to open now, so table creation happens here rather than on the first
            // DAO call.
            mSQLiteOpenHelper.getReadableDatabase();
        }
    }

    public PushDao getPushDao() {
        // Returns null until initDatabase has run, so callers cannot reach a DAO whose helper does
        // not exist yet.
        return null != mSQLiteOpenHelper
                ? (PushDao) mDaoMap.get(PushDao.class.getName())
                : null;
    }

    SQLiteOpenHelper getDBHelper() {
        return mSQLiteOpenHelper;
    }

    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Drops and recreates the table of each registered DAO.
            for (BaseDao daoObject : DBManager.this.mDaoMap.values()) {
                daoObject.onCreateTable(db);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Overriding with an empty body stops the base class from throwing when the stored version
         * is higher than the requested one.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
