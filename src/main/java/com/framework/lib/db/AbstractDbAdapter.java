package com.framework.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for one table: subclasses name the table and the database, and map entities to
 * and from rows; queries take their values as selection arguments.
 */
public abstract class AbstractDbAdapter<T> {

    private static final java.util.Map<Class<?>, AbstractDbAdapter<?>> INSTANCES = new java.util.HashMap<>();

    /**
     * One adapter per subclass (made with its no-argument constructor on first use).
     */
    @SuppressWarnings("unchecked")
    public static <A extends AbstractDbAdapter<?>> A getInstance(Class<A> clazz) {
        synchronized (INSTANCES) {
            AbstractDbAdapter<?> adapter = INSTANCES.get(clazz);
            if (adapter == null) {
                try {
                    java.lang.reflect.Constructor<A> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    adapter = constructor.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + clazz.getName(), e);
                }
                INSTANCES.put(clazz, adapter);
            }
            return (A) adapter;
        }
    }

    protected abstract String getTableName();

    protected abstract SQLiteDatabase getSqLiteDatabase();

    protected abstract ContentValues setValues(T entity);

    protected abstract T parseToModel(Cursor cursor);

    public long insert(T entity) {
        return insert(setValues(entity));
    }

    public long insert(ContentValues values) {
        return getSqLiteDatabase().insert(getTableName(), null, values);
    }

    /**
     * All rows in one transaction; returns how many were inserted.
     */
    public int batchInsert(List<T> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = getSqLiteDatabase();
        db.beginTransaction();
        try {
            for (T item : list) {
                if (db.insert(getTableName(), null, setValues(item)) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int update(T entity, String whereClause, String[] whereArgs) {
        return update(setValues(entity), whereClause, whereArgs);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return getSqLiteDatabase().update(getTableName(), values, whereClause, whereArgs);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return getSqLiteDatabase().delete(getTableName(), whereClause, whereArgs);
    }

    public int deleteAll() {
        return delete(null, null);
    }

    public List<T> query(String selection, String[] selectionArgs, String orderBy) {
        return query(null, selection, selectionArgs, orderBy);
    }

    /**
     * Always an ArrayList, empty when nothing matches.
     */
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getSqLiteDatabase().query(getTableName(), columns, selection, selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                list.add(parseToModel(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public T queryOne(String selection, String[] selectionArgs, String orderBy) {
        return queryOne(null, selection, selectionArgs, orderBy);
    }

    /**
     * The first matching row, or null.
     */
    public T queryOne(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = getSqLiteDatabase().query(getTableName(), columns, selection, selectionArgs, null, null, orderBy, "1");
            return cursor.moveToFirst() ? parseToModel(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isExist(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getSqLiteDatabase().query(getTableName(), null, selection, selectionArgs, null, null, null, "1");
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A cursor on the first of the rows, for the caller to read and close (closeCursor); null when
     * no row matches.
     */
    protected Cursor queryOutputCursor(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = getSqLiteDatabase().query(getTableName(), columns, selection, selectionArgs, null, null, orderBy);
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * How many rows match.
     */
    public int getCount(String selection, String[] selectionArgs) {
        return (int) android.database.DatabaseUtils.queryNumEntries(getSqLiteDatabase(), getTableName(), selection, selectionArgs);
    }

    protected String getCursorStringValues(Cursor cursor, String columnName) {
        return DbAdapterUtil.getCursorStringValues(cursor, columnName);
    }

    protected int getCursorIntValues(Cursor cursor, String columnName) {
        return DbAdapterUtil.getCursorIntValues(cursor, columnName);
    }

    protected long getCursorLongValues(Cursor cursor, String columnName) {
        return DbAdapterUtil.getCursorLongValues(cursor, columnName);
    }
}
