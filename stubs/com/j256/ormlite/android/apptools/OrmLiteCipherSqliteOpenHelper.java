package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.DatabaseErrorHandler;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * Stand-in for the ORMLite open helper over WCDB's encrypted database (no registry serves it):
 * ORMLite's own AndroidConnectionSource over the stand-in WCDB database, with the called members.
 */
public abstract class OrmLiteCipherSqliteOpenHelper extends SQLiteOpenHelper {
    private volatile ConnectionSource connectionSource;

    public OrmLiteCipherSqliteOpenHelper(Context context, String name, byte[] password, SQLiteCipherSpec cipher,
                                         SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, password, cipher, factory, version, errorHandler);
    }

    public ConnectionSource getConnectionSource() {
        if (connectionSource == null) {
            synchronized (this) {
                if (connectionSource == null) {
                    connectionSource = new AndroidConnectionSource(getWritableDatabase().getAndroidDatabase());
                }
            }
        }
        return connectionSource;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        onCreate(db, new AndroidConnectionSource(db.getAndroidDatabase()));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, new AndroidConnectionSource(db.getAndroidDatabase()), oldVersion, newVersion);
    }

    public abstract void onCreate(SQLiteDatabase db, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), clazz);
    }

    @Override
    public void close() {
        if (connectionSource != null) {
            DaoManager.clearCache();
            connectionSource = null;
        }
        super.close();
    }
}

