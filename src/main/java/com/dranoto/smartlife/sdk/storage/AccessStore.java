/*
 * Buffers access records in memory and appends them to the _access table, reading them back on
 * demand. save inserts every buffered record in one transaction and empties the buffer only after
 * the transaction is marked successful. load does nothing here; loadAccesses builds a fresh list
 * from the table without touching the buffer, and count reports rows already written, not buffered
 * ones.
 */
package com.dranoto.smartlife.sdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.sdk.data.storage.base.StoreBase;

import java.util.ArrayList;
import java.util.List;

public class AccessStore extends StoreBase {
    private static AccessStore instance;
    /**
     * Pending records awaiting save; loadAccesses never fills it.
     */
    public List<Access> accesses = new ArrayList();

    private AccessStore() {
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static AccessStore getInstance() {
        if (instance == null) {
            synchronized (AccessStore.class) {
                if (instance == null) {
                    instance = new AccessStore();
                }
            }
        }
        return instance;
    }

    @Override
    public final boolean load() {
        return true;
    }

    @Override
    public final boolean save() {
        // An empty buffer skips opening the database and still reports success.
        if (!this.accesses.isEmpty()) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Access access : this.accesses) {
                    ContentValues values = new ContentValues();
                    values.put("type", Integer.valueOf(access.getType()));
                    values.put("account_id", access.getAccountId());
                    values.put("card_id", Integer.valueOf(access.getCardId()));
                    values.put("lock_id", access.getLockId());
                    values.put("_time", Long.valueOf(access.getStartTime()));
                    values.put("_result", Integer.valueOf(access.getResult()));
                    db.insert("_access", null, values);
                }
                db.setTransactionSuccessful();
                // Reached only after setTransactionSuccessful, so if an exception is thrown
                // earlier the transaction rolls back in finally and the records stay buffered for
                // the next save.
                this.accesses.clear();
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        // Returns true whether or not the batch was committed.
        return true;
    }

    @Override
    public final boolean clear() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        clearTable(db, "_access");
        db.close();
        return true;
    }

    @Override
    public final int count() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + "_access", null);
        // COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    public final List<Access> loadAccesses() {
        List<Access> accesses = new ArrayList();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Null arguments select every column and every row, with no filter or ordering.
        Cursor cursor = db.query("_access", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Access access = new Access();
            // Columns are looked up by name, so the physical column order of the table does not
            // matter.
            access.setType(cursor.getInt(cursor.getColumnIndex("type")));
            access.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
            access.setCardId(cursor.getInt(cursor.getColumnIndex("card_id")));
            access.setLockId(cursor.getString(cursor.getColumnIndex("lock_id")));
            access.setStartTime(cursor.getLong(cursor.getColumnIndex("_time")));
            access.setResult(cursor.getInt(cursor.getColumnIndex("_result")));
            accesses.add(access);
        }
        cursor.close();
        db.close();
        return accesses;
    }
}
