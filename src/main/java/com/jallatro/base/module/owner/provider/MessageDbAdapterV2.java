/*
 * Keeps MessageInfoV2 records in the message_v2 table, matched by message_id, and uses the
 * AbstractDbAdapter base for the actual reads and writes. setValues and parseToModel map eleven
 * columns: invalid_time and create_time are read as longs and content_type as an int. Group
 * listings come back oldest first, the newest row overall comes from a descending query, and
 * updateOrInsert merges a batch by checking each message_id before writing.
 */
package com.jallatro.base.module.owner.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.module.owner.model.MessageInfoV2;

import java.util.List;

public class MessageDbAdapterV2 extends AbstractDbAdapter<MessageInfoV2> {

    public static MessageDbAdapterV2 getInstance() {
        return getInstance(MessageDbAdapterV2.class);
    }

    @Override
    protected String getTableName() {
        return "message_v2";
    }

    @Override
    protected ContentValues setValues(MessageInfoV2 object) {
        ContentValues values = new ContentValues();
        values.put("message_id", object.messageId);
        values.put("title", object.title);
        values.put("content", object.content);
        values.put("content_type", object.contentType);
        values.put("banner", object.banner);
        values.put("url", object.url);
        values.put("extra", object.extra);
        values.put("invalid_time", object.invalidTime);
        values.put("create_time", object.createTime);
        values.put("group_id", object.groupId);
        values.put("remark", object.remark);
        return values;
    }

    public List<MessageInfoV2> queryMessageByGroupId(String groupId) {
        // An empty or null groupId returns null rather than an empty list, so callers must check
        // for null.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        String selection = "group_id =? ";
        String[] selectionArgues = {groupId};
        // Ascending create_time gives the oldest message of the group first.
        String orderBy = "create_time ASC";
        return query(selection, selectionArgues, orderBy);
    }

    public MessageInfoV2 getNewestMessage(){
        String orderBy = "create_time DESC";
        // With no filter and descending create_time, the row queryOne returns is the one with the
        // largest create_time.
        return queryOne(null,null,orderBy);
    }

    @Override
    protected MessageInfoV2 parseToModel(Cursor cursor) {
        MessageInfoV2 model = new MessageInfoV2();
        model.messageId = getCursorStringValues(cursor, "message_id");
        model.title = getCursorStringValues(cursor, "title");
        model.content = getCursorStringValues(cursor, "content");
        model.contentType = getCursorIntValues(cursor, "content_type");
        model.banner = getCursorStringValues(cursor,"banner");
        model.url = getCursorStringValues(cursor, "url");
        model.extra = getCursorStringValues(cursor, "extra");
        model.invalidTime = getCursorLongValues(cursor, "invalid_time");
        model.createTime = getCursorLongValues(cursor, "create_time");
        model.groupId = getCursorStringValues(cursor, "group_id");
        model.remark = getCursorStringValues(cursor, "remark");
        return model;
    }

    public void updateOrInsert(List<MessageInfoV2> msgs){
        if(msgs == null || msgs.isEmpty()){
            return;
        }
        for(MessageInfoV2 msg:msgs){
            // Each item costs one lookup plus one write, with no enclosing transaction, so an
            // exception partway leaves earlier items written. If the list repeats a message_id,
            // the first copy is inserted and later copies update it, so the last one wins.
            MessageInfoV2 messageInfoV2 = queryOne("message_id=?", new String[] {msg.messageId}, null);
            if(messageInfoV2 == null) {
                insert(msg);
            }
            else {
                String whereClause = "message_id=?";
                String[] whereArgs = new String[] {msg.messageId};
                update(msg, whereClause, whereArgs);
            }
        }
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }
}
