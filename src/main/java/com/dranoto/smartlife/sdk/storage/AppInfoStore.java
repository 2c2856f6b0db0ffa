/*
 * Mirrors the app version list to the _app_info table as a whole. load replaces the in-memory list
 * with every stored row, and save clears the table and rewrites the list inside one transaction,
 * so an exception before the commit rolls back to the previous rows. Every method returns true
 * whatever the outcome.
 */
package com.dranoto.smartlife.sdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.frame.protocol.AppVersion;
import com.dranoto.smartlife.sdk.data.storage.base.StoreBase;

import java.util.ArrayList;
import java.util.List;

public class AppInfoStore extends StoreBase {
    private static AppInfoStore instance;
    public List<AppVersion> appInfos = new ArrayList();

    private AppInfoStore() {
    }

    public static AppInfoStore getInstance() {
        if (instance == null) {
            synchronized (AppInfoStore.class) {
                if (instance == null) {
                    instance = new AppInfoStore();
                }
            }
        }
        return instance;
    }

    @Override
    public final boolean load() {
        // Cleared first so repeated loads do not duplicate entries.
        this.appInfos.clear();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("_app_info", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            AppVersion appVersion = new AppVersion();
            appVersion.packageName = cursor.getString(cursor.getColumnIndex("_pkg"));
            appVersion.versionName = cursor.getString(cursor.getColumnIndex("_vs"));
            appVersion.versionCode = cursor.getInt(cursor.getColumnIndex("_vi"));
            this.appInfos.add(appVersion);
        }
        cursor.close();
        db.close();
        return true;
    }

    @Override
    public final boolean save() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting inside the transaction means an empty list leaves an empty table, while a
            // rollback restores the old rows.
            clearTable(db, "_app_info");
            for (AppVersion appVersion : this.appInfos) {
                ContentValues values = new ContentValues();
                values.put("_pkg", appVersion.packageName);
                values.put("_vs", appVersion.versionName);
                values.put("_vi", Integer.valueOf(appVersion.versionCode));
                db.insert("_app_info", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    @Override
    public final boolean clear() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Only the table is emptied; appInfos keeps its entries, so a later save writes them back.
        clearTable(db, "_app_info");
        db.close();
        return true;
    }
}
