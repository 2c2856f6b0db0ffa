/*
 * Persists one version string per plugin in a single-table SQLite database named "PluginVer",
 * keyed by type and subType joined as "type_subType". The class is used through getInstance(), and
 * init(Context) must run before any other call because only it creates the helper that opens the
 * database. add() and addBatch() update the row for an existing key or insert a new one,
 * addBatch() doing many in one transaction; query() rebuilds {type, subType, verCode} arrays by
 * splitting the key again. The reading and writing methods are synchronized on the instance.
 */
package com.branoro.msmartsdk.h5;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginVerDB {
    private final String TAG = "PluginVerDB";

    private PluginVerDBHelper dbHelper;
    private boolean mInit = false;
    /**
     * Only the first call takes effect and returns true; later calls return false and keep the
     * database tied to the first Context.
     */
    public boolean init(Context context) {
        if(mInit) return false;
        dbHelper = new PluginVerDBHelper(context, "PluginVer", null, 1);
        mInit = true;
        return true;
    }

    /**
     * Volatile so the double-checked lock in getInstance() publishes a fully built instance.
     */
    private static volatile PluginVerDB INSTANCE = null;
    public PluginVerDB() {
    }
    public static PluginVerDB getInstance() {
        if (INSTANCE == null) { 
            synchronized (PluginVerDB.class) { 
            if (INSTANCE == null) { 
            	INSTANCE = new PluginVerDB();
            } 
            } 
        } 
        return INSTANCE; 
    }
    public class PluginVerDBHelper extends SQLiteOpenHelper {

        private static final String TAG = "PluginVerDBHelper";
        public static final String TABLE_PLUGIN="pluginVer_table";
        public static final String TYPE="type";
        public static final String VERSION_CODE="verCode";

        public PluginVerDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);          
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The unique constraint on type keeps one row per "type_subType" key.
            String sql="create table pluginVer_table(type text unique, verCode  text)";
             db.execSQL(sql); 
        }

        /**
         * The database version is 1 and this does nothing, so raising the version would leave the
         * existing table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Entries whose first three elements are not all non-null are skipped. Any exception rolls the
     * whole batch back, because setTransactionSuccessful is then never reached, and is swallowed.
     */
    public synchronized void addBatch(List<String[]> vers) {
        if(vers != null && vers.size() > 0) {
            SQLiteDatabase db=dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                for (String[] ver : vers) {                    
                    if (ver[0] != null && ver[1] != null && ver[2] != null) {
                        add(ver[0], ver[1], ver[2], db);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }            
        }
    }
    
    /**
     * Wraps one update-or-insert in its own transaction; errors are printed and otherwise ignored.
     */
    public synchronized void add(String type, String subType, String verCode) {
        Log.d(TAG, "add type:"+type + " subType"+subType+" verCode:"+ verCode);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            add(type, subType, verCode, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
       
    }
    
    private synchronized void add(String type, String subType, String verCode, SQLiteDatabase db) throws Exception {
        // E.g. type "A" and subType "B" give key "A_B"; a row with that key is updated, otherwise
        // one is inserted.
        String key = type + "_" + subType;
        ContentValues values=new ContentValues();
        values.put(PluginVerDBHelper.TYPE, key);
        values.put(PluginVerDBHelper.VERSION_CODE, verCode);
        Cursor cursor=db.query(PluginVerDBHelper.TABLE_PLUGIN, 
            new String[]{PluginVerDBHelper.TYPE}, "type=?", new String[]{key}, null, null, null);

        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        if(exists) {//update
            db.update(PluginVerDBHelper.TABLE_PLUGIN, values , "type=?", new String[]{key});
        }else {//add
            db.insert(PluginVerDBHelper.TABLE_PLUGIN,null, values);
        }
    }
   
    public synchronized void delete(String type, String subType) {
        Log.d(TAG, "delete type:"+type + " subType:"+subType);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete(PluginVerDBHelper.TABLE_PLUGIN, "type=?", new String[]{type + "_"+subType});
    }
    
    public synchronized void deleteAll() {
        Log.d(TAG, "deleteAll");
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete(PluginVerDBHelper.TABLE_PLUGIN, null, null);
    }
      
    public synchronized List<String[]> query() {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        Cursor cursor=db.query(PluginVerDBHelper.TABLE_PLUGIN, null, null, null,null,null,null);
        List<String[]> list=new ArrayList<>();
        if(cursor != null && cursor.getCount() > 0) {            
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);//key
                String verCode=cursor.getString(1);
                // Splits on every underscore and keeps the first two pieces, so the round trip
                // holds only when type has no underscore; e.g. key "a_b_c" comes back as type "a",
                // subType "b".
                String[] types = type.split("_");
                list.add(new String[]{types[0],types[1],verCode});
            }
        }
        if (cursor != null) cursor.close();
        return list;
    }
    
}
