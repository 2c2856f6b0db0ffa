package com.branoro.serviceno.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.dao.table.ServiceMenuTable;
import com.branoro.serviceno.info.ServiceMenuInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The last menu of each service number (table ServiceMenuTable, the menu as JSON), shown before the server answers. */
public class ServiceMenuDao {
    private static final String TABLE = "ServiceMenuTable";
    private final Context context;

    public ServiceMenuDao(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return ServiceDatabaseHelper.getHelper(context, ((CommonApplication) context.getApplicationContext()).getLastUid()).getWritableDatabase();
    }

    /** The cached menu of a number, or null. */
    public List<ServiceMenuInfo> get(int sid) {
        try (Cursor cursor = db().query(TABLE, new String[]{ServiceMenuTable.FILED_TILE},
                ServiceMenuTable.FILED_MENU_ID + "=?", new String[]{String.valueOf(sid)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return new Gson().fromJson(cursor.getString(0), new TypeToken<List<ServiceMenuInfo>>() {
                }.getType());
            }
        }
        return null;
    }

    public void cache(int sid, List<ServiceMenuInfo> menus) {
        ContentValues values = new ContentValues();
        values.put(ServiceMenuTable.FILED_MENU_ID, sid);
        values.put(ServiceMenuTable.FILED_TYPE, "menu");
        values.put(ServiceMenuTable.FILED_TILE, new Gson().toJson(menus));
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
