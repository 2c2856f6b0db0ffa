/*
 * Persists user-to-family links in a local SQLite table, one row per user and family pair, holding
 * a role, a default-family flag and a nickname. The add, update and delete methods each take the
 * writable database from the DBManager singleton and open a transaction. They commit it only when
 * the statement touched at least one row; any other path ends the transaction without success, so
 * SQLite rolls it back. Reads use SELECT * and copy columns by position into UserFamily objects,
 * so they depend on the column order set in getCreateTableSql. addOrUpdate chains the pair lookup
 * with either update or add.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserFamily;

import java.util.ArrayList;
import java.util.List;

public class UserFamilyDao extends BaseDao<UserFamily> {

    private static final String TABLE_NAME = "user_family";
    /**
     * Only the table name is formatted into the query text, once at class load; filter values
     * always go in through ? bindings.
     */
    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);
    private static final String QUERY_BY_USER_SQL = String.format("SELECT * FROM '%s' WHERE user_id = ?", TABLE_NAME);
    private static final String QUERY_BY_FAMILY_SQL = String.format("SELECT * FROM '%s' WHERE family_id = ?", TABLE_NAME);
    //SQL语句：查询指定家庭指定用户的关联信息
    private static final String QUERY_BY_FAMILY_AND_USER__SQL = String.format("SELECT * FROM '%s' WHERE family_id = ? AND user_id = ? ", TABLE_NAME);

    /**
     * Inserts one link. SQLiteDatabase.insert returns -1 when the row is refused, including a
     * clash with the UNIQUE user and family pair, so a repeated pair yields false and nothing is
     * committed.
     */
    @Override
    public boolean add(UserFamily userFamily) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", userFamily.getUserID());
            values.put("family_id", userFamily.getFamilyID());
            values.put("role_id",  userFamily.getRoleID());
            // The flag is stored as the text true or false, and the query methods turn it back
            // with Boolean.parseBoolean, so the two forms must stay in step.
            values.put("is_default_family",  userFamily.isDefaultFamily() ? "true" : "false");
            values.put("family_nickname", userFamily.getNickName());
            long id = db.insert(TABLE_NAME, null, values);
            if (id <= 0) {
                return false;
            }
            // Reached only after a successful insert; the early return above skips it, so
            // endTransaction in finally rolls that transaction back.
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
     * Inserts every link in one transaction. A row that insert refuses (-1) is just not counted,
     * and the other rows are still committed. An exception skips setTransactionSuccessful, so all
     * inserts are rolled back. The result is true only when every element was inserted: with 3 of
     * 3 it is true, with 2 of 3 it is false although those 2 rows stay. An empty list gives true
     * with no writes.
     */
    @Override
    public boolean addBatch(List<UserFamily> userFamilyList) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int insertCount = 0;
        try {
            for (UserFamily userFamily : userFamilyList) {
                ContentValues values = new ContentValues();
                values.put("user_id", userFamily.getUserID());
                values.put("family_id", userFamily.getFamilyID());
                values.put("role_id", userFamily.getRoleID());
                values.put("is_default_family", userFamily.isDefaultFamily() ? "true" : "false");
                values.put("family_nickname", userFamily.getNickName());
                long id = db.insert(TABLE_NAME, null, values);
                if (id > 0) {
                    insertCount ++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return insertCount == userFamilyList.size();
    }

    /**
     * Matches the row by user and family id and rewrites only role, default flag and nickname; the
     * key columns are never changed here. No matching row gives 0, false and a rollback.
     */
    @Override
    public boolean update(UserFamily userFamily) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("role_id", userFamily.getRoleID());
            values.put("is_default_family", userFamily.isDefaultFamily() ? "true" : "false");
            values.put("family_nickname", userFamily.getNickName());
            int row = db.update(TABLE_NAME, values,
                    "user_id = ? AND family_id = ?", new String[]{userFamily.getUserID(), userFamily.getFamilyID()});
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
     * Removes the single row for the user and family pair; false when none matched.
     */
    @Override
    public boolean delete(UserFamily userFamily) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            int row = db.delete(TABLE_NAME, "user_id = ? AND family_id = ?", new String[]{userFamily.getUserID(), userFamily.getFamilyID()});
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
     * Deletes each pair in one transaction and counts the elements whose delete matched a row. An
     * exception returns false and rolls back every delete. Otherwise the deletes are committed
     * even when some pairs were absent, and the result is true only if every element matched, so
     * an empty list gives true.
     */
    @Override
    public boolean deleteBatch(List<UserFamily> userFamilyList) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int deleteCount = 0;
        try {
            for (UserFamily userFamily : userFamilyList) {
                int row = db.delete(TABLE_NAME, "user_id = ? AND family_id = ?", new String[]{userFamily.getUserID(), userFamily.getFamilyID()});
                if (row > 0) {
                    deleteCount ++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return deleteCount == userFamilyList.size();
    }

    /**
     * The lookup runs outside the write's transaction. A lookup that throws also returns null,
     * which routes to add; the result is whatever update or add reports.
     */
    @Override
    public boolean addOrUpdate(UserFamily userFamily) {
        UserFamily result = queryByFamilyIdAndUserId(userFamily.getFamilyID(), userFamily.getUserID());
        if (result != null) {
            return update(userFamily);
        } else {
            return add(userFamily);
        }
    }

    /**
     * 根据用户ID删除关联数据
     * @param userID 用户id
     * @return 删除结果
     */
    public boolean deleteByUser(String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every family link of the user. A user with no rows gives false, the same
            // result as a database error, so callers cannot tell the two apart.
            int row = db.delete(TABLE_NAME, "user_id = ? ", new String[]{userID});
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
     * 根据家庭ID删除关联数据
     * @param familyID 家庭id
     * @return 删除结果
     */
    public boolean deleteByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Same contract as deleteByUser, keyed on the family: all member rows of the family
            // go, and zero matches yields false.
            int row = db.delete(TABLE_NAME, "family_id = ? ", new String[]{familyID});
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
     * 根据家庭ID和用户ID删除关联数据
     * @param familyID 家庭id
     * @param useId 用户id
     * @return 删除结果
     */
    public boolean deleteByFamilyAndUser(String familyID, String useId) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Bind order follows the where clause: family id first, then user id.
            int row = db.delete(TABLE_NAME, "family_id = ? AND user_id = ?", new String[]{familyID, useId});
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
     * Errors are printed and swallowed, so a failed read returns the rows gathered so far,
     * possibly an empty list, and never null.
     */
    @Override
    public List<UserFamily> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFamily> userFamilyList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                UserFamily userFamily = new UserFamily();
                // Indexes 0 to 4 follow the column order of getCreateTableSql: user_id, family_id,
                // role_id, is_default_family, family_nickname.
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                // parseBoolean is true only for the text true in any letter case; false, any other
                // text and a null column all read as false.
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));

                userFamilyList.add(userFamily);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is still null when rawQuery itself threw, hence the check before close.
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFamilyList;
    }

    /**
     * 根据用户id查询关联数据
     * @param userID 用户id
     * @return 关联数据结果
     */
    public List<UserFamily> queryByUser(String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFamily> userFamilyList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Yields every family the user belongs to, one UserFamily per row, mapped the same way
            // as in queryAll.
            cursor = db.rawQuery(QUERY_BY_USER_SQL, new String[]{userID});
            while (cursor.moveToNext()) {
                UserFamily userFamily = new UserFamily();
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));

                userFamilyList.add(userFamily);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFamilyList;
    }

    /**
     * 根据家庭id查询关联数据
     * @param familyID 家庭id
     * @return 关联数据结果
     */
    public List<UserFamily> queryByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserFamily> userFamilyList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Yields every member link of the family, mapped by position like queryAll.
            cursor = db.rawQuery(QUERY_BY_FAMILY_SQL, new String[]{familyID});
            while (cursor.moveToNext()) {
                UserFamily userFamily = new UserFamily();
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));

                userFamilyList.add(userFamily);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userFamilyList;
    }

    /**
     * 根据家庭id和用户id查询关联数据
     * @param familyID 家庭id
     * @param userId   用户id
     * @return 关联数据结果
     */
    public UserFamily queryByFamilyIdAndUserId(String familyID, String userId) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            // Parameters bind in the order of the SQL: family id, then user id.
            cursor = db.rawQuery(QUERY_BY_FAMILY_AND_USER__SQL, new String[]{familyID, userId});
            // Only the first row is read; the UNIQUE pair constraint allows at most one.
            if (cursor.moveToNext()) {
                UserFamily userFamily = new UserFamily();
                userFamily.setUserID(cursor.getString(0));
                userFamily.setFamilyID(cursor.getString(1));
                userFamily.setRoleID(cursor.getString(2));
                userFamily.setDefaultFamily(Boolean.parseBoolean(cursor.getString(3)));
                userFamily.setNickName(cursor.getString(4));
                return userFamily;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matched or the query threw; addOrUpdate treats both cases as absent.
        return null;
    }


    /**
     * Supplies the table name required by BaseDao; it matches the queries and the create statement
     * because all of them use TABLE_NAME.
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
        tableFieldBuild.append("'family_id' TEXT NOT NULL,");
        tableFieldBuild.append("'role_id' TEXT,");
        // SQLite keeps the text true or false written by add and update as given; NOT NULL is met
        // because both methods always put a value.
        tableFieldBuild.append("'is_default_family' BOOLEAN NOT NULL,");
        tableFieldBuild.append("'family_nickname' TEXT,");
        // Makes each user and family pair unique, which is why a repeated add fails and why the
        // pair lookup reads only one row.
        tableFieldBuild.append("UNIQUE ('user_id','family_id')");

        // Produces CREATE TABLE 'user_family'('user_id' TEXT NOT NULL,...,UNIQUE
        // ('user_id','family_id')), with the fields joined in the order appended above.
        return String.format("CREATE TABLE '%s'(%s)", TABLE_NAME, tableFieldBuild.toString());
    }

}
