/*
 * Persists user accounts in a SQLite table keyed by user_id, holding an email, a mobile number and
 * a password. Writes take the writable database from DBManager's helper and commit only when
 * SQLite reports a changed row. Otherwise endTransaction rolls them back. addOrUpdate calls query
 * and then update or add depending on whether the id is stored. query and queryAll map columns by
 * position 0 to 3, following the order declared in getCreateTableSql.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Account;

import java.util.ArrayList;
import java.util.List;

public class UserAccountDao extends BaseDao<Account> {

    private static final String TABLE_NAME = "account";

    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);

    private static final String QUERY_SQL = String.format("SELECT * FROM '%s' WHERE user_id=?", TABLE_NAME);

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        StringBuilder tableFieldBuild = new StringBuilder();
        tableFieldBuild.append("'user_id' TEXT PRIMARY KEY NOT NULL,");
        tableFieldBuild.append("'user_email',");
        tableFieldBuild.append("'user_mobile',");
        tableFieldBuild.append("'user_password' TEXT NOT NULL");
        return String.format("CREATE TABLE '%s'(%s)", TABLE_NAME, tableFieldBuild.toString());
    }

    @Override
    public boolean add(Account account) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", account.getUserID());
            contentValues.put("user_email", account.getUserEmail());
            contentValues.put("user_mobile", account.getUserMobile());
            contentValues.put("user_password", account.getUserPassword());
            long ret = db.insert(TABLE_NAME, null, contentValues);
            if (ret > 0) {
                db.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean addBatch(List<Account> accounts) {
        return false;
    }

    @Override
    public boolean update(Account account) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", account.getUserID());
            contentValues.put("user_email", account.getUserEmail());
            contentValues.put("user_mobile", account.getUserMobile());
            contentValues.put("user_password", account.getUserPassword());
            long ret = db.update(TABLE_NAME, contentValues, "user_id = ?", new String[]{account.getUserID()});
            if (ret > 0) {
                db.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the account with the given id, or null both when it is absent and when the query
     * throws. The cursor is closed on every path.
     */
    public Account query(String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Account record = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_SQL, new String[]{userID});
            if (cursor.moveToNext()) {
                record = new Account();
                record.setUserID(cursor.getString(0));
                record.setUserEmail(cursor.getString(1));
                record.setUserMobile(cursor.getString(2));
                record.setUserPassword(cursor.getString(3));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    @Override
    public boolean addOrUpdate(Account account) {
        Account recordQuery = query(account.getUserID());
        if (recordQuery != null) {
            return update(account);
        } else {
            return add(account);
        }
    }

    @Override
    public boolean delete(Account data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            long ret = db.delete(TABLE_NAME, "user_id = ?", new String[]{data.getUserID()});
            if (ret > 0) {
                db.setTransactionSuccessful();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean deleteBatch(List<Account> accounts) {
        return false;
    }

    @Override
    public List<Account> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        List<Account> resultList = new ArrayList<Account>();
        try {
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                Account record = new Account();
                record.setUserID(cursor.getString(0));
                record.setUserEmail(cursor.getString(1));
                record.setUserMobile(cursor.getString(2));
                record.setUserPassword(cursor.getString(3));
                resultList.add(record);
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

}
