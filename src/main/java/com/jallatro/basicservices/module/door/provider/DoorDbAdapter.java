/*
 * Stores DoorInfo rows in the "door" table on top of the framework's AbstractDbAdapter, reached
 * through one lazily created shared instance. Batch insert compiles a single statement and rebinds
 * it for each item inside one transaction. Delete-all and query-all delegate to the base class,
 * and parseToModel maps cursor columns back to fields by name.
 */
package com.jallatro.basicservices.module.door.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.framework.lib.log.Logger;
import com.jallatro.base.db.DBHelper;
import com.jallatro.basicservices.module.door.model.DoorInfo;

import java.util.List;

public class DoorDbAdapter extends AbstractDbAdapter<DoorInfo>{

	private static DoorDbAdapter sSingleton;

	private static final String TAG = "DoorDbAdapter";
	/**
	 * The method is synchronized and also rechecks inside a class lock, so only one instance is
	 * ever created.
	 */
	public static synchronized DoorDbAdapter getInstance(){
		if(sSingleton==null){
			synchronized (DoorDbAdapter.class) {
				if(sSingleton==null){
					sSingleton=new DoorDbAdapter();
				}
			}
		}
		return sSingleton;
	}
	
	@Override
	protected SQLiteDatabase getSqLiteDatabase() {
		// Each call fetches the writable database from DBHelper using the application context held
		// by FrameworkInitializer.
		return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
	}
	
	public boolean batchInsertDoor(List<DoorInfo> list) {
		// A null or empty list returns false without opening the database.
		if (list != null && list.size() > 0) {
			SQLiteDatabase db = null;
			SQLiteStatement stat = null;
			StringBuilder s = new StringBuilder();
			try {
				db = getSqLiteDatabase();
				// The column order here must match the bind indexes 1 to 12 below; for example,
				// index 9 fills doorIdStr.
				s.append("insert into ")
						.append(getTableName())
						.append("(")
						.append("doorId").append(",")
						.append("doorType").append(",")
						.append("buildId").append(",")
						.append("buildName").append(",")
						.append("communityId").append(",")
						.append("name").append(",")
						.append("flag").append(",")
						.append("description").append(",")
						.append("doorIdStr").append(",")
						.append("ssid").append(",")
						.append("deviceid").append(",")
						.append("deviceType")
						.append(")values(?,?,?,?,?,?,?,?,?,?,?,?)");
				// Wrapping all inserts in one transaction makes the batch all-or-nothing.
				db.beginTransaction();
				// The statement is compiled once; each bind call overwrites the previous item's
				// value at that index.
				stat = db.compileStatement(s.toString());
				for (DoorInfo item : list) {
					DbAdapterUtil.bindLong(stat, 1, item.doorId);
					DbAdapterUtil.bindLong(stat, 2, item.doorType);
					DbAdapterUtil.bindLong(stat, 3, item.buildId);
					DbAdapterUtil.bindString(stat, 4, item.buildName);
					DbAdapterUtil.bindString(stat, 5, item.communityId);
					DbAdapterUtil.bindString(stat, 6, item.name);
					DbAdapterUtil.bindLong(stat, 7, item.flag);
					DbAdapterUtil.bindString(stat, 8, item.description);
					DbAdapterUtil.bindString(stat, 9, item.doorIdStr);
					DbAdapterUtil.bindString(stat, 10, item.ssid);
					DbAdapterUtil.bindString(stat, 11, item.deviceid);
					DbAdapterUtil.bindString(stat, 12, item.deviceType);
					// executeInsert returns -1 on failure. Returning here skips
					// setTransactionSuccessful, so endTransaction in finally rolls back the rows
					// already inserted in this batch.
					if (stat.executeInsert() < 0) {
						return false;
					}
				}
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				// Exceptions are only logged; the method then falls through to return false, and
				// the transaction is rolled back the same way.
				Logger.d(TAG, e.getMessage());
			} finally {
				if (stat != null) {
					stat.close();
				}
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		return false;
	}
	
	public int batchDeleteDoor() {
		// Removes every row; DoorProcessor calls this before inserting a freshly fetched list.
		return super.deleteAll();
	}
	
	public List<DoorInfo> queryAllDoorInfo(){
		return super.query(null,null,null);
	}

	@Override
	protected String getTableName() {
		return "door";
	}

	@Override
	protected ContentValues setValues(DoorInfo t) {
		return null;
	}

	@Override
	protected DoorInfo parseToModel(Cursor cursor) {
		// Columns are looked up by name, so the order here need not match the insert order.
		DoorInfo info=new DoorInfo();
		info.buildId = DbAdapterUtil.getCursorIntValues(cursor, "buildId");
		info.buildName = DbAdapterUtil.getCursorStringValues(cursor, "buildName");
		info.flag = DbAdapterUtil.getCursorIntValues(cursor, "flag");
		info.name = DbAdapterUtil.getCursorStringValues(cursor, "name");
		info.communityId = DbAdapterUtil.getCursorStringValues(cursor, "communityId");
		info.description = DbAdapterUtil.getCursorStringValues(cursor, "description");
		info.doorId = DbAdapterUtil.getCursorIntValues(cursor, "doorId");
		info.deviceid = DbAdapterUtil.getCursorStringValues(cursor, "deviceid");
		info.ssid = DbAdapterUtil.getCursorStringValues(cursor, "ssid");
		info.doorIdStr = DbAdapterUtil.getCursorStringValues(cursor, "doorIdStr");
		info.doorType = DbAdapterUtil.getCursorIntValues(cursor, "doorType");
		info.deviceType = DbAdapterUtil.getCursorStringValues(cursor, "deviceType");
		return info;
	}
}
