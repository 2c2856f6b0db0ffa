package com.dranoto.smartlife.sdk.data.storage.base;

import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.sdk.core.db.DbHelper;

/**
 * A store keeps one kind of SDK data in memory and in a table of the SDK database.
 */
public abstract class StoreBase {

    protected final DbHelper dbHelper = DbHelper.getInstance();

    public abstract boolean load();

    public abstract boolean save();

    public abstract boolean clear();

    /**
     * Number of stored rows; stores that do not count answer 0.
     */
    public int count() {
        return 0;
    }

    protected static void clearTable(SQLiteDatabase db, String table) {
        db.delete(table, null, null);
    }
}
