/*
 * Maps device type codes to display names in the device_type_name table, whose key device_type
 * compares case-sensitively under the default collation. Lookups through query ignore case
 * (COLLATE NOCASE), while update and delete match the key exactly, and the write paths rely on
 * query to choose between updating and inserting. add, addBatch and addOrUpdate therefore act as
 * upserts: an exact key is updated, and a key that differs only in case from a stored one ends up
 * inserted as a new row. Each write runs in its own transaction on DBManager's helper, and
 * exceptions become false, null or a partial list.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.DeviceTypeName;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeNameDao extends BaseDao<DeviceTypeName> {

    /**
     * DeviceTypeName 表名称
     */
    private static final String TABLE_NAME = "device_type_name";

    /**
     * 查询 Sql 语句
     */
    private static final String QUERY_SQL =
            String.format("SELECT * FROM '%s' WHERE device_type = ? COLLATE NOCASE", TABLE_NAME);

    /**
     * 查询所有 Sql 语句
     */
    private static final String QUERY_ALL_SQL =
            String.format("SELECT * FROM '%s'", TABLE_NAME);

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        final StringBuilder builder = new StringBuilder();
        // This column order fixes the cursor positions read back: 0 is device_type and 1 is
        // device_type_name.
        builder.append("'device_type' TEXT PRIMARY KEY NOT NULL,");//设备类型
        builder.append("'device_type_name' TEXT NOT NULL");//设备类型名称

        return String.format(CREATE_TABLE, TABLE_NAME, builder);
    }

    @Override
    public boolean add(DeviceTypeName deviceTypeName) {
        boolean isSuc = true;

        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            values.put("device_type", deviceTypeName.getDeviceType());
            values.put("device_type_name", deviceTypeName.getDeviceTypeName());

            if (query(deviceTypeName.getDeviceType()) != null) { // 数据重复，更新记录
                // Zero rows updated, for example when the match was only case-insensitive, falls
                // back to an insert. If that also fails, false is returned and the finally block
                // ends the transaction unmarked, which rolls it back.
                int i = db.update(TABLE_NAME, values, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
                if (i > 0 || db.insert(TABLE_NAME, null, values) > 0) {
                    db.setTransactionSuccessful();
                } else {
                    isSuc = false;
                    return isSuc;
                }
            } else {
                // insert returns -1 on failure, for example a null name in the NOT NULL column.
                // Returning false from here still ends the transaction in finally, unmarked, so
                // nothing is kept.
                final long insert = db.insert(TABLE_NAME, null, values);
                if (insert > 0) {
                    db.setTransactionSuccessful();
                } else {
                    isSuc = false;
                    return isSuc;
                }
            }
        } catch (Exception ex) {
            isSuc = false;
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return isSuc;
    }

    @Override
    public boolean update(DeviceTypeName deviceTypeName) {
        boolean isSuc = true;

        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            values.put("device_type", deviceTypeName.getDeviceType());
            values.put("device_type_name", deviceTypeName.getDeviceTypeName());

            // An exact, case-sensitive match on device_type. Zero rows, including a type stored
            // only in another case, returns false without committing.
            int i = db.update(TABLE_NAME, values, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
            if (i > 0) {
                db.setTransactionSuccessful();
            } else {
                isSuc = false;
            }
        } catch (Exception ex) {
            isSuc = false;
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return isSuc;
    }

    @Override
    public boolean addBatch(List<DeviceTypeName> deviceTypeNames) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();

        int iCount = 0;

        db.beginTransaction();
        try {
            for (DeviceTypeName deviceTypeName : deviceTypeNames) {
                final ContentValues values = new ContentValues();
                values.put("device_type", deviceTypeName.getDeviceType());
                values.put("device_type_name", deviceTypeName.getDeviceTypeName());

                // Makes the same update-then-insert choice as add, for each item inside one
                // transaction.
                if (query(deviceTypeName.getDeviceType()) != null) { // 数据重复，更新记录
                    int i = db.update(TABLE_NAME, values, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
                    if (i > 0 || db.insert(TABLE_NAME, null, values) > 0) {
                        iCount += 1;
                    }
                } else {
                    final long insert = db.insert(TABLE_NAME, null, values);
                    if (insert > 0) {
                        iCount += 1;
                    }
                }
            }

            // Committed regardless of the count, so items that succeeded are kept even when the
            // method returns false. An exception skips this line and rolls back every item.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Example: a list of three where one name is null inserts two, commits them, and returns
        // false. An empty list returns true.
        return iCount == deviceTypeNames.size();
    }

    @Override
    public boolean addOrUpdate(DeviceTypeName deviceTypeName) {
        // Example: stored FAN, argument fan. query finds FAN and update matches nothing, so add
        // runs, queries again, updates nothing and inserts fan, leaving both rows.
        final DeviceTypeName dtn = query(deviceTypeName.getDeviceType());
        if (dtn == null) {
            return add(deviceTypeName);
        } else {
            return update(deviceTypeName) || add(deviceTypeName);
        }
    }

    @Override
    public boolean delete(DeviceTypeName deviceTypeName) {
        boolean isSuc = true;

        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {

            // Case-sensitive like update, so a type stored with different case is not removed and
            // false is returned.
            final int del = db.delete(TABLE_NAME, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
            if (del > 0) {
                db.setTransactionSuccessful();
            } else {
                isSuc = false;
                return isSuc;
            }
        } catch (Exception ex) {
            isSuc = false;
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return isSuc;
    }

    @Override
    public boolean deleteBatch(List<DeviceTypeName> deviceTypeNames) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();

        int iCount = 0;

        db.beginTransaction();
        try {
            for (DeviceTypeName deviceTypeName : deviceTypeNames) {
                final int del = db.delete(TABLE_NAME, "device_type=?", new String[]{deviceTypeName.getDeviceType()});
                if (del > 0) {
                    iCount += 1;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Each item must delete at least one row to count. Any missing type makes the result
        // false, while the other deletions are committed.
        return iCount == deviceTypeNames.size();
    }

    /**
     * 根据设备类型查询设备类型名称
     *
     * @param deviceType 设备类型
     * @return 设备类型
     */
    public DeviceTypeName query(String deviceType) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        DeviceTypeName deviceTypeName = null;

        Cursor cursor = null;
        try {

            cursor = db.rawQuery(QUERY_SQL, new String[]{deviceType});

            // Only the first matching row is read. With no ORDER BY, the SQL does not set which of
            // several case variants comes first.
            while (cursor.moveToNext()) {
                deviceTypeName = new DeviceTypeName();

                deviceTypeName.setDeviceType(cursor.getString(0));
                deviceTypeName.setDeviceTypeName(cursor.getString(1));

                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure returns null like a miss, which sends add and addOrUpdate down their
            // insert path.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deviceTypeName;
    }

    @Override
    public List<DeviceTypeName> queryAll() {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        final List<DeviceTypeName> resultList = new ArrayList<DeviceTypeName>();

        Cursor cursor = null;
        try {

            cursor = db.rawQuery(QUERY_ALL_SQL, null);

            while (cursor.moveToNext()) {
                final DeviceTypeName deviceTypeName = new DeviceTypeName();
                deviceTypeName.setDeviceType(cursor.getString(0));
                deviceTypeName.setDeviceTypeName(cursor.getString(1));

                resultList.add(deviceTypeName);
            }
        } catch (Exception ex) {
            // A failure mid-read returns the rows collected so far, and an empty table returns an
            // empty list.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }
}
