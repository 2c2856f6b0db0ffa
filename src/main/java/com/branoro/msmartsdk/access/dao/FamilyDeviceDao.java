/*
 * Stores links between a family id and a device serial number, together with an activation flag.
 * device_sn is unique in the table, so each serial maps to at most one row. The replace-based
 * writes in addBatch and addOrUpdate use this to overwrite a serial's existing row. The flag is
 * written as the text "true" or "false" and read back with Boolean.parseBoolean, so any other
 * stored value reads as false. Rows can be fetched by family, by device, by both, or all at once,
 * and deleted by device, by family, or in full. Reads use column positions 0 to 2, which follow
 * the declared column order.
 */
package com.branoro.msmartsdk.access.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartsdk.access.entity.FamilyDevice;

import java.util.ArrayList;
import java.util.List;

public class FamilyDeviceDao extends BaseDao<FamilyDevice> {

    private static final String TABLE_NAME = "family_device";

    /**
     * Matches all links of one family; the query may return several rows.
     */
    private static final String QUERY_BY_FAMILY_SQL = String.format("SELECT * FROM '%s' WHERE family_id = ?", TABLE_NAME);

    /**
     * Matches by serial; since device_sn is unique, this query returns at most one row.
     */
    private static final String QUERY_BY_DEVICE_SQL = String.format("SELECT * FROM '%s' WHERE device_sn = ?", TABLE_NAME);

    private static final String QUERY_ALL_SQL = String.format("SELECT * FROM '%s'", TABLE_NAME);

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String getCreateTableSql() {
        StringBuilder tableFieldBuild = new StringBuilder();
        tableFieldBuild.append("'family_id' INTEGER NOT NULL,");
        // A serial can appear in only one row. insert fails when the serial already exists, while
        // replace removes the conflicting row and inserts the new one.
        tableFieldBuild.append("'device_sn' TEXT NOT NULL UNIQUE,");
        tableFieldBuild.append("'is_activated' BOOLEAN NOT NULL,");
        // Adds a uniqueness rule on the family and serial pair, alongside the per-serial rule
        // above.
        tableFieldBuild.append("UNIQUE ('family_id','device_sn')");
        return String.format("CREATE TABLE '%s'(%s)", TABLE_NAME, tableFieldBuild.toString());
    }

    @Override
    public boolean add(FamilyDevice data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("family_id", data.getFamilyID());
            contentValues.put("device_sn", data.getDeviceSN());
            // The flag is stored as the strings "true" or "false", which matches how the reads
            // parse it with Boolean.parseBoolean.
            contentValues.put("is_activated", data.isActivated() ? "true" : "false");
            // Fails and returns -1 if the serial is already linked, so add returns false instead
            // of moving the device to another family.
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
    public boolean addBatch(List<FamilyDevice> dataList) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        int successCount = 0;
        try {
            for (FamilyDevice familyDevice : dataList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("family_id", familyDevice.getFamilyID());
                contentValues.put("device_sn", familyDevice.getDeviceSN());
                contentValues.put("is_activated", familyDevice.isActivated() ? "true" : "false");
                long ret = db.replace(TABLE_NAME, null, contentValues);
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
        return successCount == dataList.size();
    }

    @Override
    public boolean update(FamilyDevice data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("family_id", data.getFamilyID());
            contentValues.put("is_activated", data.isActivated() ? "true" : "false");
            long ret = db.update(TABLE_NAME, contentValues, "device_sn = ?", new String[]{data.getDeviceSN()});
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
    public boolean addOrUpdate(FamilyDevice data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("family_id", data.getFamilyID());
            contentValues.put("device_sn", data.getDeviceSN());
            contentValues.put("is_activated", data.isActivated() ? "true" : "false");
            return db.replace(TABLE_NAME, null, contentValues) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the row only when both the family id and the serial match, or null when none matches
     * or the query throws.
     */
    public FamilyDevice get(String familyID, String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        FamilyDevice record = null;
        Cursor cursor = null;
        try {
            // The filter is appended to the unfiltered select, and both values are bound as
            // parameters.
            cursor = db.rawQuery(QUERY_ALL_SQL + " where family_id = ? AND device_sn = ?", new String[]{familyID, deviceSN});
            if (cursor.moveToNext()) {
                record = new FamilyDevice();
                record.setFamilyID(cursor.getString(0));
                record.setDeviceSN(cursor.getString(1));
                // parseBoolean ignores case, and it returns false for null or any text other than
                // "true".
                record.setActivated(Boolean.parseBoolean(cursor.getString(2)));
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
    public boolean delete(FamilyDevice data) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            long ret = db.delete(TABLE_NAME, "device_sn = ?", new String[]{data.getDeviceSN()});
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
    public boolean deleteBatch(List<FamilyDevice> devList) {
        return false;
    }

    /**
     * Removes every link of the family in one statement. A family with no devices affects zero
     * rows and returns false.
     */
    public boolean deleteByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            long ret = db.delete(TABLE_NAME, "family_id = ? ", new String[]{familyID});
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
     * Works like delete but takes the serial directly instead of a FamilyDevice.
     */
    public boolean deleteByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            long ret = db.delete(TABLE_NAME, "device_sn = ? ", new String[]{deviceSN});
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
    public boolean deleteAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where clause deletes all rows and returns how many were removed. An already
            // empty table gives 0, so the method returns false and nothing is committed.
            long ret = db.delete(TABLE_NAME, null, null);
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
    public List<FamilyDevice> queryAll() {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        List<FamilyDevice> resultList = new ArrayList<FamilyDevice>();
        try {
            cursor = db.rawQuery(QUERY_ALL_SQL, null);
            while (cursor.moveToNext()) {
                FamilyDevice record = new FamilyDevice();
                record.setFamilyID(cursor.getString(0));
                record.setDeviceSN(cursor.getString(1));
                record.setActivated(Boolean.parseBoolean(cursor.getString(2)));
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

    /**
     * Returns all devices of one family, or an empty list when there are none or the query fails.
     */
    public List<FamilyDevice> queryByFamily(String familyID) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        List<FamilyDevice> resultList = new ArrayList<FamilyDevice>();
        try {
            cursor = db.rawQuery(QUERY_BY_FAMILY_SQL, new String[]{familyID});
            while (cursor.moveToNext()) {
                FamilyDevice record = new FamilyDevice();
                record.setFamilyID(cursor.getString(0));
                record.setDeviceSN(cursor.getString(1));
                record.setActivated(Boolean.parseBoolean(cursor.getString(2)));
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

    /**
     * Returns the family link of one serial, or null when the serial is absent or the query
     * throws.
     */
    public FamilyDevice queryByDevice(String deviceSN) {
        SQLiteDatabase db = DBManager.getInstance().getDBHelper().getReadableDatabase();
        Cursor cursor = null;
        FamilyDevice familyDevice = null;
        try {
            cursor = db.rawQuery(QUERY_BY_DEVICE_SQL, new String[]{deviceSN});
            if (cursor.moveToNext()) {
                familyDevice = new FamilyDevice();
                familyDevice.setFamilyID(cursor.getString(0));
                familyDevice.setDeviceSN(cursor.getString(1));
                familyDevice.setActivated(Boolean.parseBoolean(cursor.getString(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return familyDevice;
    }

}
