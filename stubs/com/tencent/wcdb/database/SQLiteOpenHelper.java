package com.tencent.wcdb.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;

import java.io.File;

/**
 * Stand-in for WCDB's SQLiteOpenHelper: opens (and creates or upgrades) a database file on
 * Android's own SQLite. The password is taken as WCDB takes it, but the stand-in cannot encrypt:
 * the file is plain SQLite.
 */
public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final byte[] password;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, byte[] password, SQLiteCipherSpec cipher,
                            SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        this.context = context;
        this.name = name;
        this.password = password;
        this.version = version;
    }

    public String getDatabaseName() {
        return name;
    }

    /**
     * The key the database was opened with (null when unencrypted).
     */
    protected byte[] getPassword() {
        return password;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        onConfigure(db);
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(db);
                } else if (current > version) {
                    onDowngrade(db, current, version);
                } else {
                    onUpgrade(db, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        onOpen(db);
        database = db;
        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
