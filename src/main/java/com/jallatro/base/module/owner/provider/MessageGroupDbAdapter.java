/*
 * Stores one MsgGroupInfo row per group_id in message_group, including an unread counter.
 * updateOrInsert adds to a group's counter across calls, updateUnReadCount overwrites it, and
 * queryAllUnreadCount totals it over all groups with a raw SUM query.
 */
package com.jallatro.base.module.owner.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.module.owner.model.MsgGroupInfo;

import java.util.List;

public class MessageGroupDbAdapter extends AbstractDbAdapter<MsgGroupInfo> {

    public static MessageGroupDbAdapter getInstance() {
        return getInstance(MessageGroupDbAdapter.class);
    }

    @Override
    protected String getTableName() {
        return "message_group";
    }

    @Override
    protected ContentValues setValues(MsgGroupInfo object) {
        ContentValues values = new ContentValues();
        values.put("group_id", object.groupId);
        values.put("title", object.title);
        values.put("desc", object.desc);
        values.put("unread_count", object.unreadCount);
        values.put("update_time", object.updateTime);
        return values;
    }

    public List<MsgGroupInfo> queryAllGroups() {
        return query(null, null, null);
    }

    @Override
    protected MsgGroupInfo parseToModel(Cursor cursor) {
        MsgGroupInfo model = new MsgGroupInfo();
        model.groupId = getCursorStringValues(cursor, "group_id");
        model.title = getCursorStringValues(cursor, "title");
        model.desc = getCursorStringValues(cursor, "desc");
        model.unreadCount = getCursorIntValues(cursor, "unread_count");
        model.updateTime = getCursorLongValues(cursor, "update_time");
        return model;
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

    public int queryAllUnreadCount() {
        int unreadCount = 0;
        // SUM over an empty table still yields one row holding NULL, so the cursor has a row to
        // read.
        String sql = "SELECT sum(unread_count) FROM " + getTableName();
        Cursor cursor = null;
        try {
            cursor = getSqLiteDatabase().rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                unreadCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            // Failures are printed and leave unreadCount at 0.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return unreadCount;
    }

    public long updateOrInsert(MsgGroupInfo groupInfo) {
        String selection = "group_id =? ";
        String[] selectionArgues = {groupInfo.groupId};
        long id;
        MsgGroupInfo msgGroupInfo = queryOne(selection, selectionArgues, null);
        if (msgGroupInfo != null) {
            // Adds the stored count to the incoming one and writes the sum; for example, stored 3
            // and incoming 2 leave 5 in the row. It also changes unreadCount on the caller's
            // groupInfo object.
            groupInfo.unreadCount = groupInfo.unreadCount + msgGroupInfo.unreadCount;
            // The return value is update's result here and insert's result in the other branch.
            id = update(groupInfo, selection, selectionArgues);
        } else {
            id = insert(groupInfo);
        }
        return id;
    }

    public long updateUnReadCount(String groupId, int unReadCount) {
        long id;
        String selection = "group_id =? ";
        String[] selectionArgues = {groupId};
        ContentValues values = new ContentValues();
        // Replaces the stored count outright, unlike updateOrInsert, which adds to it; passing 0
        // clears a group's unread total.
        values.put("unread_count", unReadCount);
        id = update(values, selection, selectionArgues);
        return id;
    }
}
