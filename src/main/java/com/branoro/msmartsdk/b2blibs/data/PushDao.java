/*
 * Maps PushEntity records to rows of the "push" table, keyed by a TEXT _id column. Each method
 * fetches the database from the DBManager singleton, so DBManager.initDatabase must have run
 * first. Writes run inside their own transaction and report success as a boolean, logging rather
 * than rethrowing exceptions. Reads build PushEntity objects from columns 1 to 5 by position,
 * leaving out _id.
 */
package com.branoro.msmartsdk.b2blibs.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.b2blibs.data.entity.PushEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送表DAO
 *
 */
public class PushDao extends BaseDao<PushEntity> {

    private static final String TAG = PushDao.class.getSimpleName();

    /**
     * 表名
     */
    private static final String TABLE_NAME = "push";

    private static final String QUERY_ALL_SQL =
            String.format("SELECT * FROM '%s'", TABLE_NAME);

    /**
     * Bound with a single argument, which is compared against the _id column.
     */
    private static final String QUERY_SQL_BY_PRIMARY_KEY =
            String.format("SELECT * FROM '%s' WHERE %s=?", TABLE_NAME, "_id");

    private static final String QUERY_SQL_BY_USER_ID =
            String.format("SELECT * FROM '%s' WHERE %s=?", TABLE_NAME, "user_id");

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();

        // The column order fixes the cursor indexes the query methods read: 0 is _id, and 1 to 5
        // are user_id, message, receive_time, push_type and is_read.
        sb.append(String.format("'%s' TEXT", "_id"))//主键
                .append(" PRIMARY KEY NOT NULL").append(',')//主键
                .append(String.format("'%s' TEXT", "user_id")).append(',')
                .append(String.format("'%s' TEXT", "message")).append(',')
                .append(String.format("'%s' TEXT", "receive_time")).append(',')
                .append(String.format("'%s' TEXT", "push_type")).append(',')
                .append(String.format("'%s' TEXT", "is_read"));//最后一列后面不用加逗号

        // Yields, for example, CREATE TABLE 'push'('_id' TEXT PRIMARY KEY NOT NULL,'user_id'
        // TEXT,...,'is_read' TEXT).
        return String.format(CREATE_TABLE, TABLE_NAME, sb.toString());
    }

    @Override
    public boolean add(PushEntity pushEntity) {
        // This call sits outside the try, so an uninitialised DBManager makes it throw instead of
        // returning false.
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = pushEntity.getContentValues();
            long rowId = db.insert(TABLE_NAME, null, contentValues);
            // insert returns -1 on failure, for example on a duplicate _id. Returning before
            // setTransactionSuccessful lets endTransaction in finally roll back.
            if (rowId <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean addBatch(List<PushEntity> list) {
        boolean result = true;
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        // Counts the entities whose update or insert touched a row, and is compared with the list
        // size at the end.
        int i = 0;
        try {
            ContentValues contentValues;
            for (PushEntity pushEntity : list) {
                contentValues = pushEntity.getContentValues();

                // A non-null result sends the entity to an update by _id, and null sends it to a
                // plain insert.
                PushEntity pushEntity1 = queryByPrimaryKey(pushEntity.getReceiveTime());

                if (pushEntity1 != null) {
                    long updateId = db.update(TABLE_NAME,
                            contentValues,
                            String.format("%s=?", "_id"),
                            new String[]{String.valueOf(pushEntity.getPrimaryKey())});
                    if (updateId > 0) {
                        i++;
                    }
                } else {
                    long rowId = db.insert(TABLE_NAME, null, contentValues);
                    if (rowId > 0) {
                        i++;
                    }
                }
            }
            // Commits every write that succeeded, even when some entities changed no row.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            // Computed in finally, so an exception mid-loop leaves i short and yields false after
            // rollback. An empty list gives 0 == 0 and returns true. For three entities where one
            // update matches no row, i is 2: the other two writes are committed and the method
            // returns false.
            result = (i == list.size());
        }
        return result;
    }

    @Override
    public boolean addOrUpdate(PushEntity pushEntity) {

        return false;

    }

    @Override
    public boolean update(PushEntity pushEntity) {
        boolean result = true;
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = pushEntity.getContentValues();
            //更新单个数据
            long updateId = db.update(TABLE_NAME,
                    contentValues,
                    String.format("%s=?", "_id"),
                    new String[]{String.valueOf(pushEntity.getPrimaryKey())});
            // A zero count means no row had that _id, and returning here rolls the empty
            // transaction back.
            if (updateId <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean delete(PushEntity puhsEntity) {
        boolean result = true;
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            long updateId = db.delete(TABLE_NAME,
                    String.format("%s=?", "_id"),
                    new String[]{String.valueOf(puhsEntity.getPrimaryKey())});
            // Zero deleted rows means no row with that _id, so false is returned.
            if (updateId <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean deleteBatch(List<PushEntity> list) {
        boolean result = true;
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int i = 0;
        try {
            for (PushEntity puhsEntity : list) {
                long updateId = db.delete(TABLE_NAME,
                        String.format("%s=?", "_id"),
                        new String[]{String.valueOf(puhsEntity.getPrimaryKey())});
                if (updateId > 0) {
                    i++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            // As in addBatch, missing rows do not stop the others being deleted and committed. For
            // example, deleting two entities where only one exists removes that one and returns
            // false.
            result = (i == list.size());
        }
        return result;
    }

    public boolean deleteAllByUserId(String userId) {
        boolean result = true;
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            long updateId = db.delete(TABLE_NAME,
                    String.format("%s=?", "user_id"),
                    new String[]{userId});
            // Returns false when the user had no stored rows, which callers cannot tell apart from
            // a failure.
            if (updateId <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return result;
    }


    public List<PushEntity> queryByUserId(String userId) {

        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<PushEntity> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A failure mid-iteration is only logged, so the caller gets the rows read so far. The
            // result is never null.
            cursor = db.rawQuery(QUERY_SQL_BY_USER_ID, new String[]{userId});
            while (cursor.moveToNext()) {
                // Indexes 1 to 5 follow the column order fixed in getCreateTableSql, and _id at
                // index 0 is not passed on.
                resultList.add(new PushEntity(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        Boolean.valueOf(cursor.getString(5))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return resultList;
    }


    @Override
    public List<PushEntity> queryAll() {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<PushEntity> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                resultList.add(new PushEntity(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        Boolean.valueOf(cursor.getString(5))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return resultList;
    }

    @Override
    public PushEntity queryByPrimaryKey(String key) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_SQL_BY_PRIMARY_KEY, new String[]{key});
            // _id is the primary key, so at most one row can match, and only the first is read.
            return cursor.moveToFirst()
                    ? new PushEntity(cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    Boolean.valueOf(cursor.getString(5)))
                    : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Reached only after an exception, so a lookup error and a missing row both yield null.
        return null;
    }
}
