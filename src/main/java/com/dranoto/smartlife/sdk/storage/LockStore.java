/*
 * Holds the known locks in two maps over the same Lock objects, one keyed by lock id and one by
 * MAC, and mirrors them to the _lock table. addLock is the only path here that fills both maps,
 * and clearLocks empties both, so direct edits to the public locksById skip the MAC index. load
 * rebuilds both maps from the table; save rewrites the table from locksById in one transaction, or
 * clears the table when no lock is held.
 */
package com.dranoto.smartlife.sdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.data.storage.base.StoreBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LockStore extends StoreBase {
    private static LockStore instance;
    /**
     * Filled only by addLock; getLockByMac and getAllLocks read from it.
     */
    private Map<String, Lock> locksByMac = new HashMap();
    public Map<String, Lock> locksById = new HashMap();

    private LockStore() {
    }

    public static LockStore getInstance() {
        if (instance == null) {
            synchronized (LockStore.class) {
                if (instance == null) {
                    instance = new LockStore();
                }
            }
        }
        return instance;
    }

    /**
     * The getInstance result is discarded; the flag is stored through the static helpers, and
     * reads as false when it was never set.
     */
    public static void setLockSetFlag(boolean flag) {
        SharedPrefs.getInstance();
        SharedPrefs.putBoolean("lock_set_lock_set", flag);
    }

    public static boolean isLockSetFlag() {
        SharedPrefs.getInstance();
        return SharedPrefs.getBoolean("lock_set_lock_set");
    }

    public final Lock getLockByMac(String mac) {
        return this.locksByMac.get(mac);
    }

    public final void addLock(Lock lock) {
        // Locks sharing an id or a MAC overwrite each other in that map only, so the counts can
        // differ: ids A and B with one MAC leave two entries by id and one by MAC.
        this.locksById.put(lock.getId(), lock);
        this.locksByMac.put(lock.getMac(), lock);
    }

    @Override
    public final boolean load() {
        Lock lock;
        // Emptying both maps first makes load a full replace rather than a merge.
        clearLocks();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("_lock", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            lock = new Lock();
            lock.setFwVersion(cursor.getInt(cursor.getColumnIndex("fw_version")));
            lock.setDevType(cursor.getInt(cursor.getColumnIndex("dev_type")));
            lock.setDevId(cursor.getInt(cursor.getColumnIndex("dev_id")));
            lock.setId(cursor.getString(cursor.getColumnIndex("lock_id")));
            lock.setVendor(cursor.getString(cursor.getColumnIndex("vendor")));
            lock.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            lock.setDesc(cursor.getString(cursor.getColumnIndex("_desc")));
            lock.setPassword(cursor.getString(cursor.getColumnIndex("_key")));
            lock.setExpire(cursor.getLong(cursor.getColumnIndex("expire")));
            addLock(lock);
        }
        cursor.close();
        db.close();
        return true;
    }

    @Override
    public final boolean save() {
        // With no locks the else branch wipes the table, so an empty store is persisted as an
        // empty table.
        if (!this.locksById.isEmpty()) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                clearTable(db, "_lock");
                for (Lock lock : this.locksById.values()) {
                    ContentValues values = new ContentValues();
                    values.put("fw_version", Integer.valueOf(lock.getFwVersion()));
                    values.put("dev_type", Integer.valueOf(lock.getDevType()));
                    values.put("dev_id", Integer.valueOf(lock.getDevId()));
                    values.put("lock_id", lock.getId());
                    values.put("vendor", lock.getVendor());
                    values.put("mac", lock.getMac());
                    values.put("_desc", lock.getDesc());
                    values.put("_key", lock.getPassword());
                    values.put("expire", Long.valueOf(lock.getExpire()));
                    db.insert("_lock", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
                db.close();
            }
        } else {
            clear();
        }
        return true;
    }

    @Override
    public final boolean clear() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        clearTable(db, "_lock");
        db.close();
        return true;
    }

    public final Collection<Lock> getAllLocks() {
        // Reads the MAC-keyed map, so the result is a live view in which locks whose MAC collided
        // appear once.
        return this.locksByMac.values();
    }

    public final void clearLocks() {
        this.locksById.clear();
        this.locksByMac.clear();
    }
}
