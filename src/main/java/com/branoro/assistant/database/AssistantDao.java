package com.branoro.assistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.assistant.rest.result.AssistantMessage;

import java.util.ArrayList;
import java.util.List;

/** The group-message assistant's sent messages of a user (assistant_<uid>.db), newest first. */
public class AssistantDao {
    private static final String TABLE = "assistant_message";

    private final SQLiteOpenHelper helper;

    public AssistantDao(Context context, String uid) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "assistant_" + uid + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, create_time TEXT, content TEXT, uids TEXT, names TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores a sent message; its row id, or -1 when it failed. */
    public long insert(String createTime, String content, String uids, String names) {
        ContentValues values = new ContentValues();
        values.put("create_time", createTime);
        values.put("content", content);
        values.put("uids", uids);
        values.put("names", names);
        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public List<AssistantMessage> query() {
        List<AssistantMessage> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_id", "create_time", "content", "uids", "names"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                list.add(new AssistantMessage(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }

    public void close() {
        helper.close();
    }
}
