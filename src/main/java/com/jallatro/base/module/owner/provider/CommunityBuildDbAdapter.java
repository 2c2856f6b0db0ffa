/*
 * Stores CommunityBuildInfo rows, each an integer id plus a data string, in the community_build
 * table through the AbstractDbAdapter base. The base class maps models to columns and reaches the
 * database through getTableName, setValues, parseToModel and getSqLiteDatabase. One lazily created
 * instance is handed out by getInstance. batchInsertCommunity writes a list inside one
 * transaction, and delete, update and queryById match a single row on id.
 */
package com.jallatro.base.module.owner.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.framework.lib.log.Logger;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.module.owner.model.CommunityBuildInfo;

import java.util.List;

public class CommunityBuildDbAdapter extends AbstractDbAdapter<CommunityBuildInfo>
{
	private static final String TAG = "CommunityBuildDbAdapter";

	private CommunityBuildDbAdapter(Context context)
	{

	}

	private static CommunityBuildDbAdapter sSingleton;


	/**
	 * Synchronized so that racing first calls create only one instance; later calls return the
	 * cached one.
	 */
	public static synchronized CommunityBuildDbAdapter getInstance()
	{
		if (sSingleton == null)
		{
			sSingleton = new CommunityBuildDbAdapter(FrameworkInitializer.getContext());
		}
		return sSingleton;
	}

	/**批量插入*/
	public synchronized boolean batchInsertCommunity(List<CommunityBuildInfo> items )
	{
	       // Stays false for a null or empty list and after a caught exception; only the full
	       // success path returns true.
	       boolean result = false;
			if (items !=null && items.size() > 0)
			{
			SQLiteDatabase db =  null;
			SQLiteStatement stat = null;
			try
			{
				db =  getSqLiteDatabase();
				String table = getTableName();
				StringBuilder sql = new StringBuilder();
				sql.append("insert into ").append(table).append("(").append("id").append(",").append("data").append(")")
				   .append("values(?,?)");

				// setTransactionSuccessful is reached only after every row, so an exception midway
				// makes endTransaction in finally roll back the rows this call already inserted.
				db.beginTransaction();
				// One compiled statement is rebound for each item, so the column order above must
				// match bind indexes 1 and 2.
				stat = db.compileStatement(sql.toString());
				for (CommunityBuildInfo model : items)
				{
					DbAdapterUtil.bindLong(stat, 1, model.id);
					DbAdapterUtil.bindString(stat, 2, model.data);
					// a failed insert ends without committing the transaction
					if (stat.executeInsert() < 0)
					{
						return false;
					}
				}
				db.setTransactionSuccessful();
				return true;
			}
			catch (Exception ex)
			{
				Logger.d(TAG, ex.getMessage());
			}
			finally
			{
				if (stat != null)
				{
					stat.close();
				}
				if (db != null)
				{
					db.endTransaction();
				}
			}
			}
	   return result;
	}
	
	public int delete(int id)
	{
		String whereClause = "id=?";
		String[] whereArgs = new String[] { Integer.toString(id) };

		return super.delete(whereClause, whereArgs);
	}
	
	public int update(CommunityBuildInfo object)
	{
		String whereClause = "id=?";
		String[] whereArgs = new String[] { Integer.toString(object.id) };
		return super.update(object, whereClause, whereArgs);
	}
	
	/**
	 * Takes the key as a String, while delete and update take an int; it is bound unchanged to the
	 * id placeholder.
	 */
	public CommunityBuildInfo queryById(String id)
	{
		String whereClause = "id=?";
		String[] whereArgs = new String[] { id };
		return super.queryOne(whereClause, whereArgs, null);
	}
	
	@Override
	protected String getTableName()
	{
		return "community_build";
	}

	@Override
	protected ContentValues setValues(CommunityBuildInfo object)
	{
		ContentValues values = new ContentValues();
		values.put("id", object.id);
		values.put("data", object.data);

		return values;
	}
	
	@Override
	protected CommunityBuildInfo parseToModel(Cursor cursor)
	{
		CommunityBuildInfo communityBuild = new CommunityBuildInfo();
		communityBuild.id = DbAdapterUtil.getCursorIntValues(cursor, "id");
		communityBuild.data = DbAdapterUtil.getCursorStringValues(cursor, "data");
		return communityBuild;
	}
	
	@Override
	protected SQLiteDatabase getSqLiteDatabase()
	{
		return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
	}
}
