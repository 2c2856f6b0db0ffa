package com.drarezo.sticker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarezo.sticker.model.Sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded stickers (database "sticker.db"), by package, in the order they were stored.
 */
public class StickerDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "sticker.db";
    private static final int VERSION = 1;
    private static final String TABLE = "sticker";
    private static final String[] COLUMNS = {"id", "package_id", "name", "small_pic", "big_pic", "width", "height"};

    StickerDao(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (seq INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL,"
                + " package_id TEXT NOT NULL, name TEXT, small_pic TEXT, big_pic TEXT, width INTEGER, height INTEGER,"
                + " UNIQUE (package_id, id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the stickers; a sticker stored before is replaced. */
    public void insert(List<Sticker> stickers) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Sticker sticker : stickers) {
                ContentValues values = new ContentValues();
                values.put("id", sticker.getId());
                values.put("package_id", sticker.getPackageId());
                values.put("name", sticker.getName());
                values.put("small_pic", sticker.getSmallPicUrl());
                values.put("big_pic", sticker.getBigPicUrl());
                values.put("width", sticker.getWidth());
                values.put("height", sticker.getHeight());
                db.insertOrThrow(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The ids of the downloaded packages, the first downloaded first. */
    public List<String> queryPackageIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT package_id FROM " + TABLE + " GROUP BY package_id ORDER BY MIN(seq)", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public List<Sticker> queryByPackage(String packageId) {
        return query("package_id = ?", new String[]{packageId});
    }

    /** The downloaded sticker, or null. */
    public Sticker query(String packageId, String id) {
        List<Sticker> stickers = query("package_id = ? AND id = ?", new String[]{packageId, id});
        return stickers.isEmpty() ? null : stickers.get(0);
    }

    private List<Sticker> query(String selection, String[] args) {
        List<Sticker> stickers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "seq");
        try {
            while (cursor.moveToNext()) {
                Sticker sticker = new Sticker();
                sticker.setId(cursor.getString(0));
                sticker.setPackageId(cursor.getString(1));
                sticker.setName(cursor.getString(2));
                sticker.setSmallPicUrl(cursor.getString(3));
                sticker.setBigPicUrl(cursor.getString(4));
                sticker.setWidth(cursor.getInt(5));
                sticker.setHeight(cursor.getInt(6));
                stickers.add(sticker);
            }
        } finally {
            cursor.close();
        }
        return stickers;
    }
}
