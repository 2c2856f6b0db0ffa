/*
 * Persists MessageInfo records in the message table, where single-row operations are keyed by
 * msgId. A lazily created instance comes from getInstance, and the AbstractDbAdapter base uses
 * setValues and parseToModel to move the fourteen columns between models and rows.
 * batchInsertMessage and batchDelete each process a whole list inside one transaction with a
 * reused compiled statement. The other public methods wrap single base-class calls.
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
import com.jallatro.base.module.owner.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDbAdapter extends AbstractDbAdapter<MessageInfo>
{
	private static final String TAG = "MessageDbAdapter";

	/**
	 * The context argument is ignored; the database comes from getSqLiteDatabase.
	 */
	private MessageDbAdapter(Context context)
	{

	}

	private static MessageDbAdapter sSingleton;


	/**
	 * Synchronized so that racing first calls still create a single instance.
	 */
	public static synchronized MessageDbAdapter getInstance()
	{
		if (sSingleton == null)
		{
			sSingleton = new MessageDbAdapter(FrameworkInitializer.getContext());
		}
		return sSingleton;
	}

	/**批量插入*/
	public  boolean batchInsertMessage(List<MessageInfo> items )
	{
	       // Stays false for a null or empty list and after a caught exception; only a full pass
	       // returns true.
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
				// Fourteen columns are listed in the same order as bind indexes 1 to 14 below, so
				// adding a column means changing the list, the placeholder count and the binds
				// together.
				sql.append("insert into ").append(table).append("(").append("msgId").append(",").append("senderId").append(",").append("senderName")
				.append(",").append("senderHeadImg").append(",").append("receiverId").append(",").append("title")
				.append(",").append("content").append(",").append("groupId").append(",").append("objectId")
				.append(",").append("type").append(",").append("businessType").append(",").append("messageStatus")
				.append(",").append("updateTime").append(",").append("isSupervise").append(")")
					   .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

				// setTransactionSuccessful is reached only after every row, so an exception or
				// early return makes endTransaction in finally roll back the rows already inserted
				// in this call.
				db.beginTransaction();
				stat = db.compileStatement(sql.toString());
				for (MessageInfo message : items)
				{
					DbAdapterUtil.bindString(stat, 1, message.msgId);
					DbAdapterUtil.bindString(stat, 2, message.senderId);
					DbAdapterUtil.bindString(stat, 3, message.senderName);
					DbAdapterUtil.bindString(stat, 4, message.senderHeadImg);
					DbAdapterUtil.bindString(stat, 5, message.receiverId);
					DbAdapterUtil.bindString(stat, 6, message.title);
					DbAdapterUtil.bindString(stat, 7, message.content);
					DbAdapterUtil.bindString(stat, 8, message.groupId);
					DbAdapterUtil.bindString(stat, 9, message.objectId);
					DbAdapterUtil.bindString(stat, 10, message.type);
					// businessType, messageStatus and isSupervise are bound as integers, and the
					// rest as strings.
					DbAdapterUtil.bindLong(stat, 11, message.businessType);
					DbAdapterUtil.bindLong(stat, 12, message.messageStatus);
					DbAdapterUtil.bindString(stat, 13, message.updateTime);
					DbAdapterUtil.bindLong(stat, 14, message.isSupervise);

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
	
	/***批量刪除**/
	public boolean batchDelete(List<MessageInfo> items)
	{
		boolean result = false;
		if (items != null && items.size() > 0)
		{
			SQLiteDatabase db = null;
			SQLiteStatement stat = null;
			try
			{
				db = getSqLiteDatabase();
				// The table name is written literally here instead of coming from getTableName, so
				// the two must stay the same.
				String sql = "delete from message where msgId=?";
				// As in the batch insert, the whole list is deleted in one transaction, so an
				// exception undoes the deletes already made.
				db.beginTransaction();
				stat = db.compileStatement(sql);
				for (MessageInfo messageInfo : items)
				{
					// A msgId with no matching row makes executeUpdateDelete return 0, which does
					// not stop the loop.
					DbAdapterUtil.bindString(stat, 1, messageInfo.msgId);
					// a failed delete ends without committing the transaction
					if (stat.executeUpdateDelete() < 0)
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
	
	public int delete(MessageInfo msg)
	{
		String whereClause = "msgId=?";
		String[] whereArgs = new String[] { msg.msgId };

		return super.delete(whereClause, whereArgs);
	}
	
	public int update(MessageInfo msg)
	{
		String whereClause = "msgId=?";
		String[] whereArgs = new String[] { msg.msgId };
		return super.update(msg, whereClause, whereArgs);
	}
	
	/**
	 * Only messageStatus is written, set to 1 by setStatusValues, and the other columns of the
	 * matched row are left unchanged.
	 */
	public int updateStatus(MessageInfo msg)
	{
		String whereClause = "msgId=?";
		String[] whereArgs = new String[] { msg.msgId };
		return super.update(setStatusValues(msg), whereClause, whereArgs);
	}
		
	public ArrayList<MessageInfo> queryAll()
	{
		// Rows come newest first by updateTime; the cast relies on the base query returning an
		// ArrayList.
		return (ArrayList<MessageInfo>) super.query(null, null, "updateTime DESC ");
	}
	

	
	public int getNotReadNums()
	{
		// Counts rows whose messageStatus is 0; updateStatus moves a row out of this count by
		// setting it to 1.
		String whereClause = "messageStatus=?";
		String[] whereArgs = new String[] {"0"};
		return super.getCount(whereClause,whereArgs);
	}
	
	@Override
	protected String getTableName()
	{
		return "message";
	}

	@Override
	protected ContentValues setValues(MessageInfo message)
	{
		ContentValues values = new ContentValues();
		values.put("msgId", message.msgId);
		values.put("senderId", message.senderId);
		values.put("senderName", message.senderName);
		values.put("senderHeadImg", message.senderHeadImg);
		values.put("receiverId", message.receiverId);
		values.put("title", message.title);
		values.put("content", message.content);		
		values.put("groupId", message.groupId);		
		values.put("objectId", message.objectId);
		// isSupervise is put out of column order here, which does not matter because ContentValues
		// is keyed by name.
		values.put("isSupervise", message.isSupervise);
		values.put("type", message.type);				
		values.put("businessType", message.businessType);				
		values.put("messageStatus", message.messageStatus);				
		values.put("updateTime", message.updateTime);	 
		return values;
	}
	
	private ContentValues setStatusValues(MessageInfo message)
	{
		ContentValues values = new ContentValues();			
		values.put("messageStatus", 1);			
		return values;
	}
	
	@Override
	protected MessageInfo parseToModel(Cursor cursor)
	{
		MessageInfo message = new MessageInfo();
		message.msgId = DbAdapterUtil.getCursorStringValues(cursor, "msgId");
		message.senderId = DbAdapterUtil.getCursorStringValues(cursor, "senderId");
		message.senderName = DbAdapterUtil.getCursorStringValues(cursor, "senderName");
		message.senderHeadImg = DbAdapterUtil.getCursorStringValues(cursor, "senderHeadImg");
		message.receiverId = DbAdapterUtil.getCursorStringValues(cursor, "receiverId");
		message.title = DbAdapterUtil.getCursorStringValues(cursor, "title");
		message.content = DbAdapterUtil.getCursorStringValues(cursor, "content");
		message.groupId = DbAdapterUtil.getCursorStringValues(cursor, "groupId");
		message.objectId = DbAdapterUtil.getCursorStringValues(cursor, "objectId");
		message.isSupervise = DbAdapterUtil.getCursorIntValues(cursor, "isSupervise");
		message.type = DbAdapterUtil.getCursorStringValues(cursor, "type");
		message.businessType = DbAdapterUtil.getCursorIntValues(cursor, "businessType");
		message.messageStatus = DbAdapterUtil.getCursorIntValues(cursor,"messageStatus");
		message.updateTime = DbAdapterUtil.getCursorStringValues(cursor, "updateTime");
		return message;
	}
	
	@Override
	protected SQLiteDatabase getSqLiteDatabase()
	{
		return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
	}
}
