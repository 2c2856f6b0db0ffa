package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Printer;

/**
 * Stand-in for WCDB's SQLiteDatabase (Tencent WCDB, an encrypted SQLite whose native library
 * cannot load under Robolectric). It runs the called members on Android's own SQLite; the
 * database is not encrypted.
 */
public class SQLiteDatabase {

    /**
     * Stand-in for WCDB's cursor factory; only ever passed as null.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The Android database underneath, for the ORMLite connection source.
     */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean enableWriteAheadLogging() {
        return db.enableWriteAheadLogging();
    }

    /**
     * WCDB checkpoints the write-ahead log on a background thread; Android's SQLite does it
     * itself, so there is nothing to switch.
     */
    public void setAsyncCheckpointEnabled(boolean enabled) {
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public String getPath() {
        return db.getPath();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    /**
     * Writes the database's path, version and state; Android's SQLite has no connection pool
     * dump to give.
     */
    public void dump(Printer printer, boolean verbose) {
        printer.println("SQLiteDatabase: " + db.getPath());
        printer.println("  version=" + db.getVersion() + " open=" + db.isOpen() + " inTransaction=" + db.inTransaction());
    }
}
