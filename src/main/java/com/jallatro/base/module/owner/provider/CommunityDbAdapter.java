/*
 * Maps CommunityInfo models to the community_list table, with five text columns written by
 * setValues and read back by parseToModel. It adds a name search on top of the generic queries of
 * AbstractDbAdapter.
 */
package com.jallatro.base.module.owner.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.module.owner.model.CommunityInfo;

import java.util.List;

public class CommunityDbAdapter extends AbstractDbAdapter<CommunityInfo>
{

	/**
	 * Delegates to the base class's getInstance, keyed by this class.
	 */
	public static CommunityDbAdapter getInstance()
	{
		return getInstance(CommunityDbAdapter.class);
	}

	@Override
	protected String getTableName()
	{
		return "community_list";
	}
	
	public List<CommunityInfo> queryByName(String name)
	{
		// A null or empty name skips filtering and returns every row, with no ordering given.
		if(TextUtils.isEmpty(name))
		{
			return query(null, null, null);
		}
		else
		{
			// The name is wrapped as %name% for a substring match, and any % or _ inside name also
			// acts as a LIKE wildcard; for example, "park" matches "East Park" under SQLite's
			// default case-insensitive ASCII LIKE.
			String whereClause = "name like ?";
			return query(whereClause, new String[] { "%" + name + "%" }, null);
		}
	}


	@Override
	protected ContentValues setValues(CommunityInfo object)
	{
		ContentValues values = new ContentValues();
		values.put("organ_id", object.organId);
		values.put("name", object.name);
		values.put("community_id", object.communityId);
		values.put("py_name", object.pyName);
		values.put("py_start", object.pyStart);

		return values;
	}
	@Override
	protected CommunityInfo parseToModel(Cursor cursor)
	{
		CommunityInfo communityInfo = new CommunityInfo();
		communityInfo.organId = DbAdapterUtil.getCursorStringValues(cursor, "organ_id");
		communityInfo.name = DbAdapterUtil.getCursorStringValues(cursor, "name");
		communityInfo.communityId = DbAdapterUtil.getCursorStringValues(cursor, "community_id");
		communityInfo.pyName = DbAdapterUtil.getCursorStringValues(cursor, "py_name");
		communityInfo.pyStart = DbAdapterUtil.getCursorStringValues(cursor, "py_start");
		return communityInfo;
	}

	@Override
	protected SQLiteDatabase getSqLiteDatabase()
	{
		return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
	}
}
