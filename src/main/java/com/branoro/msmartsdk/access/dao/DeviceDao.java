/*
 * Stores Device records in the device table, keyed by serial (device_sn) with a unique device_id;
 * DBManager.initDatabase must have run first, because getDBHelper is null before it. Each write
 * method opens its own transaction on the helper's writable database and marks it successful when
 * its success test passes, while the batch methods mark it after the loop whatever the count.
 * endTransaction in finally then commits or rolls back. Exceptions are printed and turned into a
 * false, null or partial result. Reads map cursor columns by position, so getCreateTableSql fixes
 * the column order that queryAll, query and queryByDeviceID depend on.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDao<Device> {

    /**
     * Device 表名称
     */
    private static final String TABLE_NAME = "device";

    /**
     * 查询 Sql 语句
     */
    private static final String QUERY_SQL =
            String.format("SELECT * FROM '%s' WHERE device_sn = ?", TABLE_NAME);

    /**
     * 查询所有 Sql 语句
     */
    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);

    /**
     * 查询 Sql 语句
     */
    private static final String QUERY_SQL_BY_DEVICE_ID = String.format("SELECT * FROM '%s' WHERE device_id = ?", TABLE_NAME);

    @Override
    public boolean add(Device device) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put("device_sn", device.getDeviceSN());
            values.put("device_id", device.getDeviceID());
            values.put("device_name", device.getDeviceName());
            values.put("device_ssid", device.getDeviceSSID());
            values.put("device_type", device.getDeviceType());
            values.put("device_subtype", device.getDeviceSubtype());
            values.put("device_protocol_version", device.getDeviceProtocolVersion());
            // Stored as text, and the read methods map exactly this text (ignoring case) back to
            // true and anything else, including null, to false.
            values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
            values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
            values.put("device_description", device.getDeviceDescription());

            // insert returns the new row id, or -1 when it fails, for example on a duplicate
            // device_sn or device_id or a null in a NOT NULL column. On -1 the transaction stays
            // unmarked, so it rolls back and the method returns false.
            final long insert = db.insert(TABLE_NAME, null, values);
            if (insert > 0) {
                db.setTransactionSuccessful();
                // Returning here still runs finally, which commits because the transaction was
                // just marked.
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return false;
    }

    @Override
    public boolean addBatch(List<Device> devices) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        int iCount = 0;
        db.beginTransaction();
        try {
            for (Device device : devices) {
                ContentValues values = new ContentValues();

                values.put("device_sn", device.getDeviceSN());
                values.put("device_id", device.getDeviceID());
                values.put("device_name", device.getDeviceName());
                values.put("device_ssid", device.getDeviceSSID());
                values.put("device_type", device.getDeviceType());
                values.put("device_subtype", device.getDeviceSubtype());
                values.put("device_protocol_version", device.getDeviceProtocolVersion());
                values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
                values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
                values.put("device_description", device.getDeviceDescription());

                // An existing serial is updated instead of inserted, so resending a stored device
                // still counts toward the total.
                if (query(device.getDeviceSN()) != null) { // 数据重复，更新记录
                    if (db.update(TABLE_NAME, values, "device_sn=?", new String[]{device.getDeviceSN()}) > 0) {
                        iCount += 1;
                    }
                    continue;
                }

                if (db.insert(TABLE_NAME, null, values) > 0) {
                    iCount += 1;
                }
            }

            // Marked even when some items failed to count, so the rows that did succeed are kept.
            // An exception from db.update, such as a device_id already used by another serial,
            // skips this line and rolls back the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Example: three devices where one insert returns -1 commit two rows and return false. An
        // empty list returns true with nothing written.
        return iCount == devices.size();
    }

    @Override
    public boolean update(Device device) {
        boolean isSuc = true;

        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            values.put("device_sn", device.getDeviceSN());
            values.put("device_id", device.getDeviceID());
            values.put("device_name", device.getDeviceName());
            values.put("device_ssid", device.getDeviceSSID());
            values.put("device_type", device.getDeviceType());
            values.put("device_subtype", device.getDeviceSubtype());
            values.put("device_protocol_version", device.getDeviceProtocolVersion());
            values.put("is_lan_online", device.isLanOnline() ? "true" : "false");
            values.put("is_wan_online", device.isWanOnline() ? "true" : "false");
            values.put("device_description", device.getDeviceDescription());

            // Matches on device_sn only, and the serial in values equals the WHERE value, so it is
            // rewritten to itself. If no row matches, the transaction stays unmarked and the
            // method returns false.
            if (db.update(TABLE_NAME, values, "device_sn=?", new String[]{device.getDeviceSN()}) > 0) {
                db.setTransactionSuccessful();
            } else {
                isSuc = false;
            }
        } catch (Exception ex) {
            // A UNIQUE clash on device_id is thrown from update and handled here.
            isSuc = false;
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return isSuc;
    }

    @Override
    public boolean delete(Device device) {
        boolean isSuc = true;
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {

            // A serial that is not stored deletes zero rows and yields false, with nothing to roll
            // back.
            final int del = db.delete(TABLE_NAME, "device_sn=?", new String[]{device.getDeviceSN()});
            if (del > 0) {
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
    public boolean deleteBatch(List<Device> devices) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();

        int iCount = 0;

        db.beginTransaction();
        try {
            for (Device device : devices) {
                final int del = db.delete(TABLE_NAME, "device_sn=?", new String[]{device.getDeviceSN()});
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

        // Example: deleting three devices of which two are stored removes those two, commits, and
        // still returns false.
        return iCount == devices.size();
    }

    @Override
    public boolean addOrUpdate(Device device) {
        // query returns null both for an absent serial and for a failed query, so a read error
        // sends the device to add, whose insert then fails if the serial does exist. The check and
        // the write run as separate transactions.
        final Device record = query(device.getDeviceSN());
        if (record == null) {
            return add(device);
        } else {
            return update(device);
        }
    }

    /**
     * Same steps as BaseDao.deleteAll, with the table name taken directly from the constant.
     */
    @Override
    public boolean deleteAll() {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        boolean isSuc = true;
        db.beginTransaction();
        try {
            int del = db.delete(TABLE_NAME, null, null);
            if (del <= 0) {
                isSuc = false;
                return isSuc;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            isSuc = false;
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSuc;
    }

    /**
     * 删除记录
     *
     * @param deviceSN 设备序列号
     * @return true：成功，false：失败
     */
    public boolean delete(String deviceSN) {
        // Same steps as delete(Device), but takes the serial directly.
        boolean isSuc = true;
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {

            final int del = db.delete(TABLE_NAME, "device_sn=?", new String[]{deviceSN});
            if (del > 0) {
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
    public List<Device> queryAll() {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        List<Device> resultList = new ArrayList<Device>();

        Cursor cursor = null;
        try {

            // Positions 0 to 9 below follow the column order built in getCreateTableSql, which
            // SELECT * returns.
            cursor = db.rawQuery(QUERY_ALL_SQL, null);

            while (cursor.moveToNext()) {
                final Device device = new Device();

                device.setDeviceSN(cursor.getString(0));
                device.setDeviceID(cursor.getString(1));
                device.setDeviceName(cursor.getString(2));
                device.setDeviceSSID(cursor.getString(3));
                device.setDeviceType(cursor.getString(4));
                device.setDeviceSubtype(cursor.getString(5));
                device.setDeviceProtocolVersion(cursor.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                device.setDeviceDescription(cursor.getString(9));

                resultList.add(device);
            }

        } catch (Exception ex) {
            // An error mid-loop returns the devices read so far rather than null, and an empty
            // table gives an empty list.
            ex.printStackTrace();
        } finally {
            // The cursor is null only if rawQuery itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * 通过设备序列号查询设备信息
     *
     * @param deviceSN 设备序列号
     * @return 设备信息
     */
    public Device query(String deviceSN) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Device device = null;

        Cursor cursor = null;
        try {

            cursor = db.rawQuery(QUERY_SQL, new String[]{deviceSN});

            // Reads at most the first row and stops; the primary key already limits the match to
            // one.
            while (cursor.moveToNext()) {
                device = new Device();

                device.setDeviceSN(cursor.getString(0));
                device.setDeviceID(cursor.getString(1));
                device.setDeviceName(cursor.getString(2));
                device.setDeviceSSID(cursor.getString(3));
                device.setDeviceType(cursor.getString(4));
                device.setDeviceSubtype(cursor.getString(5));
                device.setDeviceProtocolVersion(cursor.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                device.setDeviceDescription(cursor.getString(9));

                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure returns null, the same as no match, so callers cannot tell the two apart.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return device;
    }

    /**
     * 通过设备 ID 查询设备信息
     *
     * @param deviceID 设备 ID
     * @return 设备信息
     */
    public Device queryByDeviceID(String deviceID) {
        final SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Device device = null;

        Cursor cursor = null;
        try {

            cursor = db.rawQuery(QUERY_SQL_BY_DEVICE_ID, new String[]{deviceID});

            while (cursor.moveToNext()) {
                device = new Device();

                device.setDeviceSN(cursor.getString(0));
                device.setDeviceID(cursor.getString(1));
                device.setDeviceName(cursor.getString(2));
                device.setDeviceSSID(cursor.getString(3));
                device.setDeviceType(cursor.getString(4));
                device.setDeviceSubtype(cursor.getString(5));
                device.setDeviceProtocolVersion(cursor.getString(6));
                device.setLanOnline(Boolean.parseBoolean(cursor.getString(7)));
                device.setWanOnline(Boolean.parseBoolean(cursor.getString(8)));
                device.setDeviceDescription(cursor.getString(9));

                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return device;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        final StringBuilder builder = new StringBuilder();
        // The builder produces CREATE TABLE 'device'('device_sn' TEXT PRIMARY KEY NOT NULL, ...
        // 'device_description' TEXT), with no comma after the last column.
        builder.append("'device_sn' TEXT PRIMARY KEY NOT NULL,");//设备序列号
        builder.append("'device_id' TEXT NOT NULL UNIQUE,");//设备 ID
        builder.append("'device_name' TEXT NOT NULL,");//设备名称
        builder.append("'device_ssid' TEXT ,");//设备热点名
        builder.append("'device_type' TEXT NOT NULL,");//设备类型
        builder.append("'device_subtype' TEXT ,");//设备子类
        builder.append("'device_protocol_version' TEXT ,");//设备协议版本
        // BOOLEAN is not a native SQLite type, and the text true or false written by this DAO is
        // kept as text under the column's affinity.
        builder.append("'is_lan_online' BOOLEAN NOT NULL,");//局域网在线
        builder.append("'is_wan_online' BOOLEAN NOT NULL,");//广域网在线
        builder.append("'device_description' TEXT");//描述

        return String.format(CREATE_TABLE, TABLE_NAME, builder);
    }
}
