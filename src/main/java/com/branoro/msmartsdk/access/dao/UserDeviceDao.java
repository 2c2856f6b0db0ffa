/*
 * Stores links between a user_id and a device_sn, each carrying a role id, a device name and a
 * bind flag. The pair is declared unique, so update, delete, addOrUpdate and queryByDeviceAndUser
 * address a single row through both values. deleteByDevice, queryByUser and queryByDevice work on
 * every row that shares one of them. Each write runs in its own transaction on the writable
 * database and returns a boolean, printing any exception rather than throwing it. The readers map
 * the five columns by position, and the bind flag round-trips as the text "true" or "false".
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.UserDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户设备DAO
 */
public class UserDeviceDao extends BaseDao<UserDevice> {

    // 表名
    private static final String TABLE_NAME = "user_device";
    // 查询所有SQL
    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);
    // 根据用户ID查询的SQL
    private static final String QUERY_BY_USER_SQL = String.format("SELECT * FROM '%s' WHERE user_id = ?", TABLE_NAME);
    // 根据设备SN查询的SQL
    private static final String QUERY_BY_DEVICE_SQL = String.format("SELECT * FROM '%s' WHERE device_sn = ?", TABLE_NAME);
    // 根据设备SN及用户ID查询的SQL
    private static final String QUERY_BY_DEVICE_AND_USER_SQL = String.format("SELECT * FROM '%s' WHERE device_sn = ? AND user_id = ?", TABLE_NAME);
    // 根据设备SN及角色ID查询的SQL
    private static final String QUERY_BY_DEVICE_AND_OWNER = String.format("SELECT * FROM '%s' WHERE device_sn = ? AND role_id = ?", TABLE_NAME);


    @Override
    public boolean add(UserDevice entity) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues cv = new ContentValues();
            cv.put("user_id", entity.getUserID());
            cv.put("device_sn", entity.getDeviceSN());
            cv.put("role_id", entity.getRoleID());
            cv.put("device_name", entity.getDeviceName());
            // The flag is written as text and decoded with Boolean.parseBoolean in every reader,
            // so any stored value other than "true" (case ignored) reads back as false.
            cv.put("is_bind", entity.isBind() ? "true" : "false");

            long row = db.insert(TABLE_NAME, null, cv);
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
    public boolean addBatch(List<UserDevice> entities) {
        return false;
    }

    @Override
    public boolean update(UserDevice entity) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", entity.getUserID());
            cv.put("device_sn", entity.getDeviceSN());
            cv.put("role_id", entity.getRoleID());
            cv.put("device_name", entity.getDeviceName());
            cv.put("is_bind", entity.isBind() ? "true" : "false");

            String whereClause = "user_id = ? AND device_sn = ?";
            String[] whereArgs = {entity.getUserID(), entity.getDeviceSN()};
            int row = db.update(TABLE_NAME, cv, whereClause, whereArgs);
            // A zero count means no row matched. Returning here skips setTransactionSuccessful, so
            // the finally block rolls the transaction back.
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
    public boolean addOrUpdate(UserDevice entity) {
        UserDevice userDevice = queryByDeviceAndUser(entity.getDeviceSN(), entity.getUserID());
        if (userDevice != null) {
            return update(entity);
        } else {
            return add(entity);
        }
    }

    @Override
    public boolean delete(UserDevice entity) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = "user_id = ? AND device_sn = ?";
            String[] whereArgs = {entity.getUserID(), entity.getDeviceSN()};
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
    public boolean deleteBatch(List<UserDevice> entities) {
        return false;
    }

    /**
     * Removes every user's link to the device in one statement. Returns true if at least one row
     * was deleted, and false for a device with no links or on error.
     */
    public boolean deleteByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = "device_sn = ?";
            String[] whereArgs = {deviceSN};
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
    public List<UserDevice> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserDevice> resultList = new ArrayList<UserDevice>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                // Positions 0 to 4 are user_id, device_sn, role_id, device_name and is_bind, as
                // declared in getCreateTableSql. SELECT * makes this order binding.
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                resultList.add(userDevice);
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

    /**
     * Lists every device linked to one user, each with that user's role and bind flag. An unknown
     * user gives an empty list.
     */
    public List<UserDevice> queryByUser(String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserDevice> resultList = new ArrayList<UserDevice>();
        Cursor cursor = null;
        try {
            String[] whereArgs = {userID};
            cursor = db.rawQuery(QUERY_BY_USER_SQL, whereArgs);
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                resultList.add(userDevice);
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

    /**
     * The argument is matched against device_sn. Each linked user appears once, since each pair is
     * unique.
     */
    public List<UserDevice> queryByDevice(String deviceID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<UserDevice> resultList = new ArrayList<UserDevice>();
        Cursor cursor = null;
        try {
            String[] whereArgs = {deviceID};
            cursor = db.rawQuery(QUERY_BY_DEVICE_SQL, whereArgs);
            while (cursor.moveToNext()) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
                resultList.add(userDevice);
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

    /**
     * Calls moveToNext once instead of looping, because the UNIQUE constraint allows at most one
     * match. Returns null for no match or when the read throws.
     */
    public UserDevice queryByDeviceAndUser(String deviceID, String userID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        UserDevice userDevice = null;
        Cursor cursor = null;
        try {
            String[] whereArgs = {deviceID, userID};
            cursor = db.rawQuery(QUERY_BY_DEVICE_AND_USER_SQL, whereArgs);
            if (cursor.moveToNext()) {
                userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDevice;
    }

    /**
     * Returns the first row for this device with the role below, or null if there is none. The
     * query has no ORDER BY, so if several users hold that role on one device, which one comes
     * back is not fixed here.
     */
    public UserDevice queryByDeviceAndOwner(String deviceID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        UserDevice userDevice = null;
        Cursor cursor = null;
        try {
            // 1003 为拥有者的角色ID
            String[] whereArgs = {deviceID, "1003"};
            cursor = db.rawQuery(QUERY_BY_DEVICE_AND_OWNER, whereArgs);
            if (cursor.moveToNext()) {
                userDevice = new UserDevice();
                userDevice.setUserID(cursor.getString(0));
                userDevice.setDeviceSN(cursor.getString(1));
                userDevice.setRoleID(cursor.getString(2));
                userDevice.setDeviceName(cursor.getString(3));
                userDevice.setBind(Boolean.parseBoolean(cursor.getString(4)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDevice;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        StringBuilder tableFieldBuild = new StringBuilder();
        tableFieldBuild.append("'user_id' TEXT NOT NULL,");
        tableFieldBuild.append("'device_sn' TEXT NOT NULL,");
        tableFieldBuild.append("'role_id' TEXT NOT NULL,");
        tableFieldBuild.append("'device_name' TEXT,");
        tableFieldBuild.append("'is_bind' BOOLEAN NOT NULL,");
        tableFieldBuild.append("UNIQUE ('user_id','device_sn')");
        return String.format(
                "CREATE TABLE '%s'(%s)",
                TABLE_NAME,
                tableFieldBuild.toString()
        );
    }

}
