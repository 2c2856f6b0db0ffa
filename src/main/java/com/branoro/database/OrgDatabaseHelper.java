/*
 * Opens the per-user organization database through OrmLite on an encrypted WCDB connection, with
 * one helper per process. getHelper creates it lazily from the application context's uid and debug
 * flag; close tears it down and clears the singleton so the next call builds a new one. On first
 * creation, onCreate either creates the four entity tables or copies an existing plain-text file
 * into the new encrypted database. In the copy case it then brings the schema to the current
 * version through onUpgrade or onDowngrade, and onUpgrade applies version-gated schema steps one
 * after another.
 */
package com.branoro.database;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.util.Log;
import android.util.Printer;
import android.util.StringBuilderPrinter;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.IOrgContext;
import com.branoro.common.sdk.log.MLog;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class OrgDatabaseHelper extends OrmLiteCipherSqliteOpenHelper {
    public static final String TAG = OrgDatabaseHelper.class.getName();

    /**
     * Unencrypted database file; when it exists at first creation, onCreate copies it in and then
     * deletes it.
     */
    private static final String OLD_DATABASE_NAME = "midea_v4.db";
    /**
     * Formatted with the user's uid, so each user gets a separate file: uid u1 gives
     * mc_organization_u1.db.
     */
    private static final String DATABASE_NAME = "mc_organization_%s.db";

    /**
     * Its bytes are passed as the cipher key in non-debug builds, so every existing encrypted file
     * depends on this exact value.
     */
    private static final String DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER";
    /**
     * Raising this needs a matching oldVersion check in onUpgrade; the copy path in onCreate also
     * compares against it.
     */
    private static final int DATABASE_VERSION = 24;

    /**
     * volatile so the double-checked locking in getHelper publishes a fully built helper to other
     * threads; close sets it back to null.
     */
    private static volatile OrgDatabaseHelper helper = null;

    public static OrgDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            synchronized (OrgDatabaseHelper.class) {
                if (helper == null) {
                    // The application context must implement IOrgContext, or this cast throws.
                    // Only the first call's uid counts until close clears the helper.
                    IOrgContext ogrContext = (IOrgContext) context.getApplicationContext();
                    helper = new OrgDatabaseHelper(context.getApplicationContext(),
                            String.format(DATABASE_NAME, ogrContext.getUid()),
                            ogrContext.isDebug());
                }
            }
        }
        return helper;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Turns on write-ahead logging and lets checkpoints run asynchronously, before the schema
        // hooks run.
        db.enableWriteAheadLogging();
        db.setAsyncCheckpointEnabled(true);
    }

    private Context mContext;
    private OrgDatabaseHelper(Context context, String name, boolean isDebug) {
        // Debug builds pass no key, so the file is plain SQLite; otherwise the constant's bytes,
        // in the platform default charset, are the key.
        super(context, name, isDebug ? null : DATABASE_KEY.getBytes(), null, null, DATABASE_VERSION, null);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Runs only when the encrypted file is new, inside a transaction the caller has already
        // opened.
        File oldDbFile = mContext.getDatabasePath(OLD_DATABASE_NAME);

        if (!oldDbFile.exists()) {
            Log.i(TAG, "Creating new encrypted database.");

            try {
                TableUtils.createTableIfNotExists(connectionSource, OrganizationUser.class);
                TableUtils.createTableIfNotExists(connectionSource, OrganizationDepart.class);
                TableUtils.createTableIfNotExists(connectionSource, ContactGroup.class);
                TableUtils.createTableIfNotExists(connectionSource, ContactUserMap.class);
            } catch (Exception e) {
                MLog.e("Can't create database:" + e.getMessage());
                throw new RuntimeException(e);
            }
        } else {
            Log.i(TAG, "Migrating plain-text database to encrypted one.");

            // Migrate plain-text database to encrypted one
            db.endTransaction();
            // SQLite refuses ATTACH inside a transaction, so the caller's transaction was ended
            // just above. The empty KEY attaches the old file as unencrypted.
            db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(oldDbFile.getPath())));
            db.beginTransaction();

            // sqlcipher_export copies every table and its rows from old into main, committed in
            // this separate transaction.
            DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
            db.setTransactionSuccessful();
            db.endTransaction();

            // Read before DETACH, since the old file's version is only reachable while it is
            // attached; it tells the hooks below where to start.
            int oldVersion = (int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);

            db.execSQL("DETACH DATABASE old;");

            oldDbFile.delete();

            // Reopened so the caller still finds a transaction to end after onCreate returns; the
            // hooks below run inside it.
            db.beginTransaction();

            // Equal versions skip both hooks; an old file at version 20 runs the upgrade steps for
            // 21 through 24. The tables come from the copied file, not from TableUtils.
            if (oldVersion > DATABASE_VERSION) {
                onDowngrade(db, oldVersion, DATABASE_VERSION);
            } else if (oldVersion < DATABASE_VERSION) {
                onUpgrade(db, oldVersion, DATABASE_VERSION);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each check below stands on its own, so a version-15 database runs the steps for 16
        // through 24 in order. Only the first two branches exclude each other: below 9 the user
        // and department tables are dropped and recreated empty, otherwise below 14 a column is
        // added.
        try {
            MLog.i(TAG,"onUpgrade");
            if(oldVersion <9){
                db.execSQL("DROP TABLE IF EXISTS OrganiztionUserTable");
                db.execSQL("DROP TABLE IF EXISTS OrganizationUserTable");
                db.execSQL("DROP TABLE IF EXISTS OrganizationDepartTable");
                TableUtils.createTableIfNotExists(connectionSource, OrganizationUser.class);
                TableUtils.createTableIfNotExists(connectionSource, OrganizationDepart.class);
            }else if(oldVersion <14){
                db.execSQL("ALTER table OrganizationUserTable ADD `positionnameEn` VARCHAR;");
            }
            if (oldVersion < 16) {
                db.execSQL("ALTER table OrganizationUserTable ADD `positionIdx` INTEGER;");
                TableUtils.createTableIfNotExists(connectionSource, ContactGroup.class);
                TableUtils.createTableIfNotExists(connectionSource, ContactUserMap.class);
                db.execSQL("DROP TABLE IF EXISTS ContactTable");
            }
            if (oldVersion < 17) {
                db.execSQL("ALTER TABLE OrganizationUserTable ADD `photo` VARCHAR;");
            }
            if (oldVersion < 18) {
                db.execSQL("ALTER TABLE OrganizationDepartTable ADD `queryUserTimestamp` INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE OrganizationDepartTable ADD `queryDeptTimestamp` INTEGER DEFAULT 0;");
            }
            if (oldVersion < 19) {
                db.execSQL("ALTER TABLE OrganizationDepartTable ADD `empCount` INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE OrganizationDepartTable ADD `hasSubs` INTEGER DEFAULT 0;");
            }
            if (oldVersion < 20) {
                db.execSQL("ALTER TABLE OrganizationUserTable ADD `signature` VARCHAR;");
                db.execSQL("ALTER TABLE OrganizationUserTable ADD `lastQueryHeader` VARCHAR;");
            }
            if (oldVersion < 21) {
                // repeats the positionIdx migration of version 16
                try {
                    db.execSQL("ALTER table OrganizationUserTable ADD `positionIdx` INTEGER;");
                } catch (Exception e) {
                    // ignore the duplicate column exception
                }
            }

            if (oldVersion < 22) {
                db.execSQL("CREATE INDEX `index_uid_appkey` ON `OrganizationUserTable` ( `uid` ASC, `appkey` )");
            }

            if (oldVersion < 23) {
                // Uses the if-not-exists form, so databases that already ran the version-16 step
                // keep their contact tables.
                TableUtils.createTableIfNotExists(connectionSource, ContactGroup.class);
                TableUtils.createTableIfNotExists(connectionSource, ContactUserMap.class);
                try {
                    db.execSQL("DROP TABLE IF EXISTS ContactTable");
                } catch (Exception e) {
                    // just ignore
                }
            }

            if (oldVersion < 24) {
                try {
                    db.execSQL("ALTER table OrganizationUserTable ADD `remarks` VARCHAR;");
                } catch (Exception e) {
                    // ignore the duplicate column exception
                }
            }

        } catch (Exception e) {
            // Any exception not swallowed by an inner catch ends the upgrade here and is rethrown
            // as RuntimeException, so opening the database fails.
            MLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        // Ends any open transaction before closing the connection, then lets the OrmLite side
        // close.
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        super.close();
        // Clearing the singleton means the next getHelper call opens a fresh helper, possibly for
        // another uid.
        helper = null;
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        Printer printer = new StringBuilderPrinter(sb);

        // Writes the database's diagnostic state into sb through the printer; the true argument
        // asks for the verbose form.
        getReadableDatabase().dump(printer,true);

        return sb.toString();
    }

}
