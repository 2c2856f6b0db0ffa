/*
 * Persists per-user inspection task lists in the inspect_task_info table, storing the user id and
 * the task list JSON text together in each row. A lazily created singleton supplies the table
 * name, a writable database from DBHelper and the column mapping. The public methods all key on
 * user_id and pass a where clause and its arguments to the base adapter.
 */
package com.jallatro.task.module.quality.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;

public class InspectTasksDbAdapter extends AbstractDbAdapter<InspectTasksData>{

	private static final String TAG ="InspectTasksDbAdapter";

	private static InspectTasksDbAdapter sSingleton;

	public static synchronized InspectTasksDbAdapter getInstance() {
		if (sSingleton == null) {
			synchronized (InspectTasksDbAdapter.class) {
				if (sSingleton == null) {
					sSingleton = new InspectTasksDbAdapter();
				}
			}
		}
		return sSingleton;
	}

	@Override
	protected String getTableName() {
		return "inspect_task_info";
	}

	@Override
	protected SQLiteDatabase getSqLiteDatabase() {
		SQLiteDatabase db = DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
		return db;
	}
	
	@Override
	protected ContentValues setValues(InspectTasksData entity) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("user_id", entity.userId);
		contentValues.put("inspect_tasks_info", entity.inspectTasks);
		return contentValues;
	}

	@Override
	protected InspectTasksData parseToModel(Cursor cursor) {
		InspectTasksData entity = new InspectTasksData();
		entity.userId = getCursorStringValues(cursor, "user_id");
		entity.inspectTasks = getCursorStringValues(cursor, "inspect_tasks_info");
		return entity;
	}

	public int delete(String userId){
		return super.delete("user_id=?", new String[] { userId });
	}
	/**
	 * 根据userId查询巡检任务数据
	 * @param userId
	 * @return
	 */
	public InspectTasksData query(String userId) {
		return super.queryOne("user_id=?", new String[] { userId }, null);
	}
	
	public boolean isExist(String userId) {
		return super.isExist("user_id = ?", new String[] { userId });
	}
	
	/**
	 * Rewrites the row whose user_id equals obj.userId, so obj.userId must be set before calling.
	 */
	public int update(InspectTasksData obj){
		return super.update(obj, "user_id=?", new String[] { obj.userId });
	}
	
	
	

}
