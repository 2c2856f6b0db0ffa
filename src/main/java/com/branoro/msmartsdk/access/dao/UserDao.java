/*
 * Stores User objects in a local SQLite table keyed by user_id, reading and writing ten text
 * columns through the database handle obtained from DBManager. Each write method opens the
 * writable database, wraps its statement in a transaction and returns a boolean, printing any
 * exception instead of throwing it. The readers map cursor columns by position, so the column
 * order in getCreateTableSql must match the setter order in query and queryAll. addOrUpdate and
 * addBatch first call query on the same user_id to choose between update and insert.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户DAO
 */
public class UserDao extends BaseDao<User> {

    private static final String TABLE_NAME = "user";

    /**
     * Both statements select every column, so the readers depend on the declared column order
     * rather than on column names.
     */
    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);
    /**
     * user_id is the primary key, so this matches at most one row.
     */
    private static final String QUERY_SQL = String.format("SELECT * FROM '%s' WHERE user_id=?", TABLE_NAME);

    @Override
    public boolean add(User entity) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues cv = new ContentValues();
            cv.put("user_id", entity.getUserID());
            cv.put("user_nick_name", entity.getUserNickName());
            cv.put("user_signature", entity.getUserSignature());
            cv.put("user_sex", entity.getUserSex());
            cv.put("user_age", entity.getUserAge());
            cv.put("user_address", entity.getUserAddress());
            cv.put("user_telephone", entity.getUserTelephone());
            cv.put("user_email", entity.getUserEmail());
            cv.put("user_mobile", entity.getUserMobile());
            cv.put("user_pic_url", entity.getUserPicUrl());

            long row = db.insert(TABLE_NAME, null, cv);
            // Returning here skips setTransactionSuccessful, so endTransaction in the finally
            // block rolls the transaction back.
            if (row <= 0) {
                return false;
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean update(User entity) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", entity.getUserID());
            cv.put("user_nick_name", entity.getUserNickName());
            cv.put("user_signature", entity.getUserSignature());
            cv.put("user_sex", entity.getUserSex());
            cv.put("user_age", entity.getUserAge());
            cv.put("user_address", entity.getUserAddress());
            cv.put("user_telephone", entity.getUserTelephone());
            cv.put("user_email", entity.getUserEmail());
            cv.put("user_mobile", entity.getUserMobile());
            cv.put("user_pic_url", entity.getUserPicUrl());
            String whereClause = "user_id = ?";
            String[] whereArgs = {entity.getUserID()};
            int row = db.update(TABLE_NAME, cv, whereClause, whereArgs);
            if (row <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean addBatch(List<User> entities) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int successCount = 0;
        try {
            for (User user : entities) {

                ContentValues cv = new ContentValues();
                cv.put("user_id", user.getUserID());
                cv.put("user_nick_name", user.getUserNickName());
                cv.put("user_signature", user.getUserSignature());
                cv.put("user_sex", user.getUserSex());
                cv.put("user_age", user.getUserAge());
                cv.put("user_address", user.getUserAddress());
                cv.put("user_telephone", user.getUserTelephone());
                cv.put("user_email", user.getUserEmail());
                cv.put("user_mobile", user.getUserMobile());
                cv.put("user_pic_url", user.getUserPicUrl());

                // query returns null both when the id is absent and when its lookup throws, so
                // either case takes the insert branch.
                if (query(user.getUserID()) != null) {
                    String whereClause = "user_id = ?";
                    String[] whereArgs = {user.getUserID()};
                    int row = db.update(TABLE_NAME, cv, whereClause, whereArgs);
                    if (row > 0) {
                        successCount++;
                    }
                } else {
                    long row = db.insert(TABLE_NAME, null, cv);
                    if (row > 0) {
                        successCount++;
                    }
                }
            }
            // Reached only if nothing threw in the loop. An exception skips this step, rolls back
            // the whole batch, and leaves successCount below the list size.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return successCount == entities.size();
    }

    @Override
    public boolean addOrUpdate(User entity) {
        // The lookup and the write run as separate transactions. Because query also returns null
        // on a read error, an error routes to add, which returns false if the row does exist.
        User user = query(entity.getUserID());
        return user != null ? update(entity) : add(entity);
    }

    @Override
    public boolean delete(User entity) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = "user_id = ?";
            String[] whereArgs = {entity.getUserID()};
            int row = db.delete(TABLE_NAME, whereClause, whereArgs);
            if (row <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean deleteBatch(List<User> entities) {
        return false;
    }

    /**
     * Returns the matching user, or null when no row matches or the read throws. Callers cannot
     * tell those two cases apart.
     */
    public User query(String userID) {
        User user;
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] whereArgs = {userID};
            cursor = db.rawQuery(QUERY_SQL, whereArgs);

            if (!cursor.moveToFirst()) {
                return null;
            }
            user = new User();
            // Indices 0 to 9 follow the column order declared in getCreateTableSql, from user_id
            // to user_pic_url.
            user.setUserID(cursor.getString(0));
            user.setUserNickName(cursor.getString(1));
            user.setUserSignature(cursor.getString(2));
            user.setUserSex(cursor.getString(3));
            user.setUserAge(cursor.getString(4));
            user.setUserAddress(cursor.getString(5));
            user.setUserTelephone(cursor.getString(6));
            user.setUserEmail(cursor.getString(7));
            user.setUserMobile(cursor.getString(8));
            user.setUserPicUrl(cursor.getString(9));
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    @Override
    public List<User> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<User> resultList = new ArrayList<User>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUserID(cursor.getString(0));
                user.setUserNickName(cursor.getString(1));
                user.setUserSignature(cursor.getString(2));
                user.setUserSex(cursor.getString(3));
                user.setUserAge(cursor.getString(4));
                user.setUserAddress(cursor.getString(5));
                user.setUserTelephone(cursor.getString(6));
                user.setUserEmail(cursor.getString(7));
                user.setUserMobile(cursor.getString(8));
                user.setUserPicUrl(cursor.getString(9));
                resultList.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        StringBuilder tableFieldBuild = new StringBuilder();
        tableFieldBuild.append("'user_id' TEXT PRIMARY KEY NOT NULL,");
        tableFieldBuild.append("'user_nick_name' TEXT,");
        tableFieldBuild.append("'user_signature' TEXT,");
        tableFieldBuild.append("'user_sex' TEXT,");
        tableFieldBuild.append("'user_age' TEXT,");
        tableFieldBuild.append("'user_address' TEXT,");
        tableFieldBuild.append("'user_telephone' TEXT,");
        tableFieldBuild.append("'user_email' TEXT,");
        tableFieldBuild.append("'user_mobile' TEXT,");
        tableFieldBuild.append("'user_pic_url' TEXT");
        return String.format(
                "CREATE TABLE '%s'(%s)",
                TABLE_NAME,
                tableFieldBuild.toString()
        );
    }

}
