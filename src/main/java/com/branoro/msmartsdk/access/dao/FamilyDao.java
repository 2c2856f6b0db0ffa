/*
 * Persists family records in a SQLite table keyed by family_id, offering single-row insert, update
 * and delete, a batch upsert, a batch delete, and lookups by id or of the whole table. Each write
 * gets the writable database from DBManager's helper and opens a transaction. It marks the
 * transaction successful only when SQLite reports a changed row, so endTransaction in the finally
 * block rolls back any other outcome. addOrUpdate and addBatch call query first and use its result
 * to choose between update and insert. query and queryAll read columns by position, so they depend
 * on the column order that getCreateTableSql declares.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Family;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭数据表
 */
public class FamilyDao extends BaseDao<Family> {

    private static final String TABLE_NAME = "family";

    /**
     * The table name is formatted in once, and the id is bound as a parameter at call time.
     */
    private static final String QUERY_SQL = String.format("SELECT * FROM '%s' WHERE family_id = ?", TABLE_NAME);

    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        // The column order here fixes the cursor indices 0 to 6 used in query and queryAll,
        // because SELECT * returns columns in declaration order. Reordering or inserting a column
        // here means changing those indices.
        StringBuilder tableFieldBuild = new StringBuilder();
        // family_id is the primary key, so inserting an id that already exists fails.
        // family_number and family_name are NOT NULL, so a Family with either one null cannot be
        // written.
        tableFieldBuild.append("'family_id' TEXT PRIMARY KEY NOT NULL,");
        tableFieldBuild.append("'family_number' TEXT NOT NULL,");
        tableFieldBuild.append("'family_name' TEXT NOT NULL,");
        tableFieldBuild.append("'family_description' TEXT,");
        tableFieldBuild.append("'family_address' TEXT,");
        tableFieldBuild.append("'family_coordinate' TEXT,");
        tableFieldBuild.append("'family_create_time' TEXT");
        return String.format("CREATE TABLE '%s'(%s)", TABLE_NAME, tableFieldBuild.toString());
    }

    @Override
    public boolean add(Family family) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("family_id", family.getFamilyID());
            contentValues.put("family_number", family.getFamilyNumber());
            contentValues.put("family_name", family.getFamilyName());
            contentValues.put("family_description", family.getFamilyDescription());
            contentValues.put("family_address", family.getFamilyAddress());
            contentValues.put("family_coordinate", family.getFamilyCoordinate());
            contentValues.put("family_create_time", family.getFamilyCreateTime());
            // insert returns the new row id, or -1 when SQLite rejects the row, for example on a
            // duplicate family_id. Only a positive id commits the transaction.
            long ret = db.insert(TABLE_NAME, null, contentValues);
            if (ret > 0) {
                db.setTransactionSuccessful();
                return true;
            } else {
                // Returning without setTransactionSuccessful lets endTransaction in the finally
                // block roll back.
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
    public boolean addBatch(List<Family> list) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int successCount = 0;
        try {
            for (Family family : list) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("family_id", family.getFamilyID());
                contentValues.put("family_number", family.getFamilyNumber());
                contentValues.put("family_name", family.getFamilyName());
                contentValues.put("family_description", family.getFamilyDescription());
                contentValues.put("family_address", family.getFamilyAddress());
                contentValues.put("family_coordinate", family.getFamilyCoordinate());
                contentValues.put("family_create_time", family.getFamilyCreateTime());
                Family recordQuery = query(family.getFamilyID());
                if (recordQuery != null) {
                    contentValues.put("family_create_time", family.getFamilyCreateTime());
                    // update returns the number of rows matched by family_id, so a positive value
                    // means the existing row was rewritten.
                    long ret = db.update(TABLE_NAME, contentValues, "family_id=?", new String[]{family.getFamilyID()});
                    if (ret > 0) {
                        successCount++;
                    }
                } else {
                    long ret = db.insert(TABLE_NAME, null, contentValues);
                    if (ret > 0) {
                        successCount++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return successCount == list.size();
    }

    @Override
    public boolean update(Family family) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("family_id", family.getFamilyID());
            contentValues.put("family_number", family.getFamilyNumber());
            contentValues.put("family_name", family.getFamilyName());
            contentValues.put("family_description", family.getFamilyDescription());
            contentValues.put("family_address", family.getFamilyAddress());
            contentValues.put("family_coordinate", family.getFamilyCoordinate());
            contentValues.put("family_create_time", family.getFamilyCreateTime());
            long ret = db.update(TABLE_NAME, contentValues, "family_id=?", new String[]{family.getFamilyID()});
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
    public boolean addOrUpdate(Family family) {
        Family recordQuery = query(family.getFamilyID());
        if (recordQuery != null) {
            return update(family);
        } else {
            return add(family);
        }
    }

    @Override
    public boolean delete(Family family) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            long ret = db.delete(TABLE_NAME, "family_id=?", new String[]{family.getFamilyID()});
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
    public boolean deleteBatch(List<Family> list) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int successCount = 0;
        try {
            for (Family family : list) {
                long ret = db.delete(TABLE_NAME, "family_id=?", new String[]{family.getFamilyID()});
                if (ret > 0) {
                    successCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return successCount == list.size();
    }

    /**
     * Returns the first matching row, or null both when no row matches and when the query throws.
     * The finally block closes the cursor on every path.
     */
    public Family query(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Family record = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_SQL, new String[]{familyID});
            if (cursor.moveToFirst()) {
                record = new Family();

                record.setFamilyID(cursor.getString(0));
                record.setFamilyNumber(cursor.getString(1));
                record.setFamilyName(cursor.getString(2));
                record.setFamilyDescription(cursor.getString(3));
                record.setFamilyAddress(cursor.getString(4));
                record.setFamilyCoordinate(cursor.getString(5));
                record.setFamilyCreateTime(cursor.getString(6));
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
    public List<Family> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        List<Family> resultList = new ArrayList<Family>();
        try {
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                Family record = new Family();
                record.setFamilyID(cursor.getString(0));
                record.setFamilyNumber(cursor.getString(1));
                record.setFamilyName(cursor.getString(2));
                record.setFamilyDescription(cursor.getString(3));
                record.setFamilyAddress(cursor.getString(4));
                record.setFamilyCoordinate(cursor.getString(5));
                record.setFamilyCreateTime(cursor.getString(6));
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
