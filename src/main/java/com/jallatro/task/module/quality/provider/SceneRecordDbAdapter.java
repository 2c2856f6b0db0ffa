/*
 * Keeps field records made during submission in scene_record_info, one row per record_id with its
 * standard id, inspection detail id and record JSON text. A lazily created singleton supplies the
 * table, a writable DBHelper database and the column mapping. update and isExist key on record_id,
 * while reads go by inst_id, and queryByStandardId narrows those rows in memory.
 */
package com.jallatro.task.module.quality.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交过程中的现场记录数据表
 */
public class SceneRecordDbAdapter extends AbstractDbAdapter<SceneRecordData> {

	private static SceneRecordDbAdapter sSingleton;

	public static synchronized SceneRecordDbAdapter getInstance() {
		if (sSingleton == null) {
			synchronized (SceneRecordDbAdapter.class) {
				if (sSingleton == null) {
					sSingleton = new SceneRecordDbAdapter();
				}
			}
		}
		return sSingleton;
	}

	@Override
	protected String getTableName() {
		return "scene_record_info";
	}

	@Override
	protected SQLiteDatabase getSqLiteDatabase() {
		SQLiteDatabase db = DBHelper.getInstance(
				FrameworkInitializer.getContext()).getWritableDatabase();
		return db;
	}

    @Override
    protected ContentValues setValues(SceneRecordData entity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("record_id", entity.recordId);
        contentValues.put("standard_id", entity.standardId);
        contentValues.put("inst_id", entity.instId);
        contentValues.put("record_data",
                entity.recordJsonData);
        return contentValues;
    }

    @Override
    protected SceneRecordData parseToModel(Cursor cursor) {
        SceneRecordData entity = new SceneRecordData();
		entity.recordId = getCursorStringValues(cursor,
				"record_id");
		entity.standardId = getCursorStringValues(cursor,
				"standard_id");
		entity.instId = getCursorStringValues(cursor, "inst_id");
		entity.recordJsonData =  getCursorStringValues(cursor,
                "record_data");
        return entity;
    }


	/**
	 * Rewrites the row matching obj.recordId, so recordId must be set on the entity before this
	 * call.
	 */
	public int update(SceneRecordData obj) {
		return super.update(obj, "record_id=?",
				new String[]{obj.recordId});
	}

	public boolean isExist(String recordId) {
		return super.isExist("record_id = ?",
				new String[]{recordId});
	}

	/**
	 * 查询巡检明细下指定标准的现场记录
	 * @param instId
	 * @param standardId
	 * @return
	 */
	public List<SceneRecordData> queryByStandardId(String instId,String standardId) {
		// Always returns a list, never null, and an empty standardId returns it empty without
		// touching the database. Otherwise every row for instId is loaded and kept only when its
		// standard_id matches exactly; for example, rows with standard ids A, B, A and standardId
		// A give two rows.
		List<SceneRecordData> recordDatas = new ArrayList<SceneRecordData>();
		if(!TextUtils.isEmpty(standardId)){
			List<SceneRecordData> datas = queryByInstId(instId);
			if(datas!=null&&datas.size()>0){
				for(SceneRecordData data:datas){
					if(standardId.equals(data.standardId)){
						recordDatas.add(data);
					}
				}
			}
		}
		return recordDatas;
	}

	/**
	 * Returns whatever the base query gives for inst_id; queryByStandardId guards against that
	 * result being null or empty.
	 */
	public List<SceneRecordData> queryByInstId(String instId) {
		List<SceneRecordData> recordDatas = query("inst_id=?",
				new String[] { instId }, null);
		return recordDatas;
	}

}
