package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Stand-in for WCDB's DatabaseUtils: the called helpers, over the stand-in database.
 */
public class DatabaseUtils {
    private DatabaseUtils() {
    }

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.stringForQuery(db.getAndroidDatabase(), query, selectionArgs);
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.longForQuery(db.getAndroidDatabase(), query, selectionArgs);
    }
}
