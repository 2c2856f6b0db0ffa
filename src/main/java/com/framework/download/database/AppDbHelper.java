package com.framework.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download records in their own SQLite database.
 */
public class AppDbHelper extends SQLiteOpenHelper implements DbHelper {

    private static final String DATABASE_NAME = "framework_downloader.db";
    private static final String TABLE = "downloads";

    public AppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY, url VARCHAR, etag VARCHAR,"
                + " dir_path VARCHAR, file_name VARCHAR, total_bytes INTEGER, downloaded_bytes INTEGER,"
                + " last_modified_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public DownloadModel find(int downloadId) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "id = ?", new String[]{String.valueOf(downloadId)},
                null, null, null);
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void insert(DownloadModel model) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(model), SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void updateProgress(int downloadId, long downloadedBytes, long lastModifiedAt) {
        ContentValues values = new ContentValues();
        values.put("downloaded_bytes", downloadedBytes);
        values.put("last_modified_at", lastModifiedAt);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(downloadId)});
    }

    @Override
    public void update(DownloadModel model) {
        getWritableDatabase().update(TABLE, values(model), "id = ?", new String[]{String.valueOf(model.getId())});
    }

    @Override
    public void remove(int downloadId) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(downloadId)});
    }

    @Override
    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    @Override
    public List<DownloadModel> getUnwantedModels(int days) {
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        List<DownloadModel> models = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "last_modified_at <= ?", new String[]{String.valueOf(before)},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                models.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    private static ContentValues values(DownloadModel model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("url", model.getUrl());
        values.put("etag", model.getETag());
        values.put("dir_path", model.getDirPath());
        values.put("file_name", model.getFileName());
        values.put("total_bytes", model.getTotalBytes());
        values.put("downloaded_bytes", model.getDownloadedBytes());
        values.put("last_modified_at", model.getLastModifiedAt());
        return values;
    }

    private static DownloadModel read(Cursor c) {
        DownloadModel model = new DownloadModel();
        model.setId(c.getInt(c.getColumnIndex("id")));
        model.setUrl(c.getString(c.getColumnIndex("url")));
        model.setETag(c.getString(c.getColumnIndex("etag")));
        model.setDirPath(c.getString(c.getColumnIndex("dir_path")));
        model.setFileName(c.getString(c.getColumnIndex("file_name")));
        model.setTotalBytes(c.getLong(c.getColumnIndex("total_bytes")));
        model.setDownloadedBytes(c.getLong(c.getColumnIndex("downloaded_bytes")));
        model.setLastModifiedAt(c.getLong(c.getColumnIndex("last_modified_at")));
        return model;
    }
}
