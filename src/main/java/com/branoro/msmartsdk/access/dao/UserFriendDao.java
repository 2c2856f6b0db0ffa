/*
 * Keeps each user's friend list in a local SQLite table, one row per user and friend pair with an
 * optional note name. The add, update, delete and deleteByUser methods each take the writable
 * database from the DBManager singleton and open one transaction. They commit only when the
 * statement changed a row, so refused or empty writes are rolled back and reported as false. Reads
 * copy the three columns by position into UserFriend objects, relying on the column order in
 * getCreateTableSql. addOrUpdate looks up the pair and then calls update or add.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 好友关联信息表
 *
 */
public class UserFriendDao extends BaseDao<UserFriend> {

    private static final String TABLE_NAME = "user_friend";
    /**
     * Only the table name is formatted in; user and friend ids are always passed as ? bindings.
     */
    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);
    //SQL语句：查询用户的好友列表
    private static final String QUERY_SQL = String.format("SELECT * FROM '%s' WHERE user_id=?", TABLE_NAME);
    //SQL语句：根据好友ID和用户id查询用户与好友关系
    private static final String QUERY_FRIEND_ID_AND_USER_ID_SQL = String.format("SELECT * FROM '%s' WHERE user_id=? AND friend_id=?", TABLE_NAME);

    /**
     * Inserts one pair. insert gives -1 when the pair already exists under the UNIQUE constraint
     * or the row is otherwise refused, which returns false without committing.
     */
    @Override
    public boolean add(UserFriend userFriend) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", userFriend.getUserID());
            values.put("friend_id", userFriend.getFriendID());
            values.put("friend_note_name", userFriend.getFriendNoteName());
            long id = db.insert(TABLE_NAME, null, values);
            if (id <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean addBatch(List<UserFriend> list) {
        return false;
    }

    /**
     * user_id and friend_id are written with the same values used in the where clause, so in
     * effect only friend_note_name changes. A missing pair gives 0 rows, false and a rollback.
     */
    @Override
    public boolean update(UserFriend userFriend) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", userFriend.getUserID());
            values.put("friend_id", userFriend.getFriendID());
            values.put("friend_note_name", userFriend.getFriendNoteName());
            int row = db.update(TABLE_NAME, values,
                    "user_id = ? AND friend_id = ?", new String[]{userFriend.getUserID(), userFriend.getFriendID()});
            if (row <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean addOrUpdate(UserFriend userFriend) {
        // The lookup and the write are separate transactions. The result is what add or
        // update report.
        UserFriend result = queryByUserAndFriend(userFriend.getUserID(), userFriend.getFriendID());
        if (result != null) {
            return update(userFriend);
        } else {
            return add(userFriend);
        }
    }

    /**
     * Removes the one row for the pair; false and a rollback when it was absent.
     */
    @Override
    public boolean delete(UserFriend userFriend) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int row = db.delete(TABLE_NAME, "user_id = ? AND friend_id = ?", new String[]{userFriend.getUserID(), userFriend.getFriendID()});
            if (row <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean deleteBatch(List<UserFriend> list) {
        return false;
    }

    /**
     * 根据用户的id删除好友关系
     * @param userID 用户的id
     * @return 删除结果
     */
    public boolean deleteByUser(String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Clears the whole friend list of the user; a user with no friends gives false, just
            // as a database error does.
            int row = db.delete(TABLE_NAME, "user_id = ?", new String[]{userID});
            if (row <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 查询用户的好友列表
     * @param userID 用户的id
     * @return 好友列表信息
     */
    public List<UserFriend> query(String userID) {
        // Errors are printed and swallowed, so the list is never null but may be partial or empty.
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFriend> userFriendList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_SQL, new String[]{userID});
            while (cursor.moveToNext()) {
                UserFriend UserFriend = new UserFriend();
                // Indexes 0 to 2 match the create order: user_id, friend_id, friend_note_name.
                UserFriend.setUserID(cursor.getString(0));
                UserFriend.setFriendID(cursor.getString(1));
                UserFriend.setFriendNoteName(cursor.getString(2));

                userFriendList.add(UserFriend);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor stays null when rawQuery threw, hence the check.
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFriendList;
    }


    /**
     * 根据用户的id和好友的id查询其关联数据
     * @param userID 用户的id
     * @param friendID 好友的id
     * @return 关联数据，不存在时为null
     */
    public UserFriend queryByUserAndFriend(String userID, String friendID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            // Binds user id then friend id, the order of the where clause in the SQL.
            cursor = db.rawQuery(QUERY_FRIEND_ID_AND_USER_ID_SQL, new String[]{userID, friendID});
            // At most one row can match because the pair is UNIQUE; null is returned when none
            // does or the query throws.
            if (cursor.moveToNext()) {
                UserFriend UserFriend = new UserFriend();
                UserFriend.setUserID(cursor.getString(0));
                UserFriend.setFriendID(cursor.getString(1));
                UserFriend.setFriendNoteName(cursor.getString(2));
                return UserFriend;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<UserFriend> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFriend> userFriendList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads the pairs of all users, mapped the same way as query.
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                UserFriend UserFriend = new UserFriend();
                UserFriend.setUserID(cursor.getString(0));
                UserFriend.setFriendID(cursor.getString(1));
                UserFriend.setFriendNoteName(cursor.getString(2));

                userFriendList.add(UserFriend);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFriendList;
    }




    /**
     * Gives BaseDao the same TABLE_NAME used by every query here.
     */
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * 创建表的sql语句
     * @return sql
     */
    @Override
    protected String getCreateTableSql() {
        StringBuilder tableFieldBuild = new StringBuilder();
        tableFieldBuild.append("'user_id' TEXT NOT NULL,");
        tableFieldBuild.append("'friend_id' TEXT NOT NULL,");
        tableFieldBuild.append("'friend_note_name' TEXT,");
        // UNIQUE on the pair makes a second add of the same friend fail and keeps
        // queryByUserAndFriend to at most one row.
        tableFieldBuild.append("UNIQUE ('user_id','friend_id')");

        // Produces CREATE TABLE 'user_friend'('user_id' TEXT NOT NULL,'friend_id' TEXT NOT
        // NULL,'friend_note_name' TEXT,UNIQUE ('user_id','friend_id')).
        return String.format("CREATE TABLE '%s'(%s)", TABLE_NAME, tableFieldBuild.toString());
    }

}
