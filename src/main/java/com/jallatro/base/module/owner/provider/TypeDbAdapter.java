/*
 * Stores TypeInfo entries in the type table, where each row has a string id, a name, a value and
 * an integer type that groups entries. A lazily created instance comes from getInstance, and the
 * AbstractDbAdapter base uses setValues and parseToModel for its generic reads and writes.
 * batchInsertType loads a list inside one transaction. The remaining methods delete, update or
 * look up entries by id, by type, or by type plus a name fragment.
 */
package com.jallatro.base.module.owner.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.framework.lib.log.Logger;
import com.jallatro.base.common.model.TypeInfo;
import com.jallatro.base.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class TypeDbAdapter extends AbstractDbAdapter<TypeInfo> {
    private static final String TAG = "TypeDbAdapter";

    private TypeDbAdapter(Context context) {

    }

    private static TypeDbAdapter sSingleton;


    /**
     * Synchronized so that racing first calls still create only one instance.
     */
    public static synchronized TypeDbAdapter getInstance() {
        if (sSingleton == null) {
            sSingleton = new TypeDbAdapter(FrameworkInitializer.getContext());
        }
        return sSingleton;
    }

    /**
     * 批量插入
     */
    public synchronized boolean batchInsertType(List<TypeInfo> items) {
        // Starts true and is cleared for a null or empty list or for a caught exception.
        boolean result = true;
        if (items != null && items.size() > 0) {
            SQLiteDatabase db = null;
            SQLiteStatement stat = null;
            try {
                db = getSqLiteDatabase();
                String table = getTableName();
                StringBuilder sql = new StringBuilder();
                sql.append("insert into ").append(table).append("(").append("id").append(",").append("name").append(",").append("value").append(",").append("type").append(")")
                        .append("values(?,?,?,?)");

                db.beginTransaction();
                stat = db.compileStatement(sql.toString());
                // Every item reuses the one compiled statement, and bind indexes 1 to 4 follow the
                // column list built above.
                for (TypeInfo model : items) {
                    DbAdapterUtil.bindString(stat, 1, model.id);
                    DbAdapterUtil.bindString(stat, 2, model.name);
                    DbAdapterUtil.bindString(stat, 3, model.value);
                    DbAdapterUtil.bindLong(stat, 4, model.type);
                    // Only an exception stops this loop, because executeInsert's return value is
                    // not examined. The exception path skips setTransactionSuccessful, so
                    // endTransaction rolls back every row of this call.
                    stat.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
                result = false;
            } finally {
                if (stat != null) {
                    stat.close();
                }
                if (db != null) {
                    db.endTransaction();
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public int delete(TypeInfo typeInfo) {
        String whereClause = "id=?";
        String[] whereArgs = new String[]{typeInfo.id};

        return super.delete(whereClause, whereArgs);
    }

    /**
     * Removes every row of one type group, whatever its id.
     */
    public int deleteByType(String type) {
        String whereClause = "type=?";
        String[] whereArgs = new String[]{type};

        return super.delete(whereClause, whereArgs);
    }

    public int update(TypeInfo typeInfo) {
        // Matches on both type and id, so an id shared across types updates only the row in
        // typeInfo's type; the int type is turned into text for binding.
        String whereClause = "type=? AND id=?";
        String[] whereArgs = new String[]{Integer.toString(typeInfo.type), typeInfo.id};
        return super.update(typeInfo, whereClause, whereArgs);
    }

    public ArrayList<TypeInfo> queryByType(String type) {
        String whereClause = "type=?";
        String[] whereArgs = new String[]{type};

        return (ArrayList<TypeInfo>) super.query(whereClause, whereArgs, null);
    }

    public ArrayList<TypeInfo> queryByType(String type,String name) {
        String whereClause = "type=? and name like ?";
        // The name is wrapped for substring matching, so % or _ inside it act as wildcards, and a
        // null name becomes the literal pattern %null%.
        String[] whereArgs = new String[]{type, "%" + name + "%"};
        return (ArrayList<TypeInfo>) super.query(whereClause, whereArgs, null);
    }

    @Override
    protected String getTableName() {
        return "type";
    }

    @Override
    protected ContentValues setValues(TypeInfo typeInfo) {
        ContentValues values = new ContentValues();
        // A null or empty id is stored as an empty string, so rows written through setValues never
        // hold a null id.
        values.put("id", TextUtils.isEmpty(typeInfo.id) ? "" : typeInfo.id);
        values.put("name", typeInfo.name);
        values.put("value", typeInfo.value);
        values.put("type", typeInfo.type);

        return values;
    }

    @Override
    protected TypeInfo parseToModel(Cursor cursor) {
        TypeInfo typeInfo = new TypeInfo();
        typeInfo.id = DbAdapterUtil.getCursorStringValues(cursor, "id");
        typeInfo.name = DbAdapterUtil.getCursorStringValues(cursor, "name");
        typeInfo.value = DbAdapterUtil.getCursorStringValues(cursor, "value");
        typeInfo.type = DbAdapterUtil.getCursorIntValues(cursor, "type");
        return typeInfo;
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }
}
