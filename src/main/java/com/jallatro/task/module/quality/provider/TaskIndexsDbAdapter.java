/*
 * Caches per-task index data in inspect_indexs_list_info and tracks photo completion inside each
 * row's local_photo_rate JSON. That JSON holds an indexIds array of objects with instId and
 * hasPhoto, plus a nowRate percentage. updateIndexNowRateByTaskId sets one entry's flag, recounts,
 * and writes nowRate back through update. getNowRateByTaskId and getPhotodIndexByTaskId only read
 * the row, and all three find it through query by task_id.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskIndexsDbAdapter extends AbstractDbAdapter<TaskIndexsData>{


	private static TaskIndexsDbAdapter sSingleton;

	public static synchronized TaskIndexsDbAdapter getInstance() {
		if (sSingleton == null) {
			synchronized (TaskIndexsDbAdapter.class) {
				if (sSingleton == null) {
					sSingleton = new TaskIndexsDbAdapter();
				}
			}
		}
		return sSingleton;
	}

	@Override
	protected String getTableName() {
		return "inspect_indexs_list_info";
	}

	@Override
	protected SQLiteDatabase getSqLiteDatabase() {
		SQLiteDatabase db = DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
		return db;
	}
	
	@Override
	protected ContentValues setValues(TaskIndexsData entity) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("task_id", entity.taskId);
		contentValues.put("indexs_entity_info", entity.indexsEntity);
		contentValues.put("local_photo_rate", entity.photoRateJson);
		return contentValues;
	}

	@Override
	protected TaskIndexsData parseToModel(Cursor cursor) {
		TaskIndexsData entity = new TaskIndexsData();
		entity.taskId = getCursorStringValues(cursor, "task_id");
		entity.indexsEntity = getCursorStringValues(cursor, "indexs_entity_info");
		entity.photoRateJson = getCursorStringValues(cursor, "local_photo_rate");
		return entity;
	}
	
	public boolean isExist(String taskId) {
		return super.isExist("task_id = ?", new String[] { taskId });
	}
	
	/**
	 * Rewrites the row whose task_id equals obj.taskId.
	 */
	public int update(TaskIndexsData obj){
		return super.update(obj, "task_id=?", new String[] { obj.taskId });
	}

	/**
	 * 更新本地巡检拍照完成度
	 * @param instId
	 * @param hasPhoto
	 * @param taskId
	 * @return
	 */
	public int updateIndexNowRateByTaskId(String instId,boolean hasPhoto, String taskId){
		// Stays -1 when there is no row for taskId, no photo JSON, or a missing or empty indexIds
		// array; otherwise it takes the value returned by update.
		int code =-1;
		TaskIndexsData data = query(taskId);
		if(data != null && !TextUtils.isEmpty(data.photoRateJson)){
			try {
				JSONObject jsonObject = new JSONObject(data.photoRateJson);
				JSONArray jsonArray = jsonObject.optJSONArray("indexIds");
				if(jsonArray==null||jsonArray.length()<=0){
					return code;
				}
				int nowCount = 0;
				JSONObject tmp;
				// Each entry whose instId equals instId gets hasPhoto set, then every entry with
				// hasPhoto true is counted, including entries that were set earlier.
				for(int i=0;i<jsonArray.length();i++){
					tmp = jsonArray.optJSONObject(i);
					if(tmp.optString("instId").equals(instId)){
						tmp.put("hasPhoto",hasPhoto);
					}
					if(tmp.optBoolean("hasPhoto",false)){
						nowCount++;
					}
				}
                // Integer percentage truncated toward zero: 2 of 3 entries photographed gives
                // 200/3 = 66.
                jsonObject.put("nowRate",nowCount*100/jsonArray.length());
                data.photoRateJson = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // Also runs after a JSONException; if the failure came before photoRateJson was
            // reassigned, the row is written back with its old JSON.
            code = update(data);
		}
        return code;
	}

    /**
     * 获取当前拍照完成度
     * @param taskId
     * @return
     */
    public String getNowRateByTaskId(String taskId) {
        TaskIndexsData data = query(taskId);
        try {
            if(data != null && !TextUtils.isEmpty(data.photoRateJson)){
                JSONObject jsonObject = new JSONObject(data.photoRateJson);
                // optInt yields 0 when nowRate is absent, and a missing row or empty JSON falls
                // through to "0" as well.
                return Integer.toString(jsonObject.optInt("nowRate"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

	/**
	 * 获取已拍照的指标信息
	 * @param taskId
	 * @return
	 */
	public ArrayList<String> getPhotodIndexByTaskId(String taskId) {
		// Collects the instId of each indexIds entry whose hasPhoto is true; a missing row, empty
		// JSON or parse failure gives an empty list rather than null.
		TaskIndexsData data = query(taskId);
		ArrayList<String> list = new ArrayList<String>();
		try {
			if(data != null && !TextUtils.isEmpty(data.photoRateJson)){
				JSONObject jsonObject = new JSONObject(data.photoRateJson);

				JSONArray jsonArray = jsonObject.optJSONArray("indexIds");
				if(jsonArray!=null&&jsonArray.length()>0){
				JSONObject tmp;
					for(int i=0;i<jsonArray.length();i++){
						tmp = jsonArray.optJSONObject(i);
						if(tmp.optBoolean("hasPhoto",false)){
							list.add(tmp.optString("instId"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public TaskIndexsData query(String taskId) {
		return super.queryOne("task_id=?", new String[] { taskId }, null);
	}
	
}
