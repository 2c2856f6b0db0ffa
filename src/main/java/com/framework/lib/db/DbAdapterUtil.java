package com.framework.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Null-safe reads of cursor columns by name and binds of statement parameters.
 */
public class DbAdapterUtil {

    private DbAdapterUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * A missing column reads as null.
     */
    public static String getCursorStringValues(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * A missing column reads as 0.
     */
    public static int getCursorIntValues(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getCursorLongValues(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * A null value is bound as SQL NULL.
     */
    public static void bindString(SQLiteStatement stat, int index, String value) {
        if (value == null) {
            stat.bindNull(index);
        } else {
            stat.bindString(index, value);
        }
    }

    public static void bindLong(SQLiteStatement stat, int index, long value) {
        stat.bindLong(index, value);
    }
}
