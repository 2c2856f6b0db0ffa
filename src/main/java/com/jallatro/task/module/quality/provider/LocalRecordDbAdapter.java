/*
 * Stores inspection submission records in local_record_info, turning the JSONObject payload into
 * text on write and parsing it back on read. A lazily created singleton supplies the table, a
 * writable DBHelper database and the column mapping. Lookups go either by the _id row key or by
 * inst_id, and queryByInstId returns a list for one inst_id.
 */
package com.jallatro.task.module.quality.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检提交数据表
 */
public class LocalRecordDbAdapter extends AbstractDbAdapter<LocalRecordData> {

	private static final String TAG = "LocalRecordDbAdapter";

	/** 单例懒汉式 */
	private static LocalRecordDbAdapter sSingleton;

	public static synchronized LocalRecordDbAdapter getInstance() {
		if (sSingleton == null) {
			synchronized (LocalRecordDbAdapter.class) {
				if (sSingleton == null) {
					sSingleton = new LocalRecordDbAdapter();
				}
			}
		}
		return sSingleton;
	}

	@Override
	protected String getTableName() {
		return "local_record_info";
	}

	public LocalRecordData queryById(int _id) {
		return queryOne("_id=?",
				new String[] { Integer.toString(_id) }, null);
	}

	public List<LocalRecordData> queryByInstId(String instId) {
		return query("inst_id=?",
				new String[] { instId }, null);
	}

	public boolean hasRecordData(String instId) {
		return isExist("inst_id=?",
				new String[] { instId });
	}

	/**
	 * Takes the row id as a string, unlike queryById and update, which convert an int _id.
	 */
	public int deleteInspectData(String _id) {
		return delete("_id=?",
				new String[] { _id });
	}

	public int update(LocalRecordData obj) {
		return super.update(obj, "_id=?",
				new String[] { Integer.toString(obj._id) });
	}

	@Override
	protected SQLiteDatabase getSqLiteDatabase() {
		SQLiteDatabase db = DBHelper.getInstance(
				FrameworkInitializer.getContext()).getWritableDatabase();
		return db;
	}

	@Override
	protected ContentValues setValues(LocalRecordData entity) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("inst_id", entity.instId);
		contentValues.put("record_data",
				entity.recordData.toString());
		return contentValues;
	}

	@Override
	protected LocalRecordData parseToModel(Cursor cursor) {
		LocalRecordData entity = new LocalRecordData();
		entity._id = getCursorIntValues(cursor, "_id");
		entity.instId = getCursorStringValues(cursor,
				"inst_id");
		// If the stored text is not valid JSON, the stack trace is printed and recordData stays
		// null, but the rest of the entity is still returned.
		try {
			entity.recordData = new JSONObject(getCursorStringValues(cursor,
					"record_data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

}
