/*
 * Stores template details and entered values in tb_other_service_entry_info. Each entry is found
 * by its logic_id and logic_type pair and also carries an order_id. Reads, deletes and entry
 * updates use that pair, and deleteByOrderId clears everything for an order. setValues and
 * parseToModel keep the column mapping symmetric. A lazily made singleton works on DBHelper's
 * writable database.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.WarpOtherServiceEntryInfo;

public class OtherServiceEntryInfoDbAdapter extends AbstractDbAdapter<WarpOtherServiceEntryInfo> {

    public static final String DEVICE = "device";
    public static final String PATROL = "patrol";

    /**
     * Volatile, so the instance published inside the lock is fully visible to threads that skip
     * the lock.
     */
    private static volatile OtherServiceEntryInfoDbAdapter sSingleton;

    public static OtherServiceEntryInfoDbAdapter getInstance() {
        // Double-checked locking: the inner check under the class lock stops two first callers
        // from each building an adapter.
        if (sSingleton == null) {
            synchronized (OtherServiceEntryInfoDbAdapter.class) {
                if (sSingleton == null) {
                    sSingleton = new OtherServiceEntryInfoDbAdapter();
                }
            }
        }
        return sSingleton;
    }

    public int deleteByLogicId(String id, String type) {
        // Both id and type must match, so rows with the same logic_id but another logic_type stay.
        return super.delete("logic_id=?" +
                " AND " + "logic_type=?",
                new String[]{id, type});
    }

    public int deleteByOrderId(String orderId) {
        // Removes every row of the order across all logic types.
        return super.delete("order_id=?",
                new String[]{orderId});
    }

    public WarpOtherServiceEntryInfo queryOneByLogicId(String logicId, String logicType) {
        // Uses the same logic_id and logic_type pair as deleteByLogicId; if several rows match,
        // the base queryOne picks one.
        return super.queryOne("logic_id=?" +
                        " AND " + "logic_type=?",
                new String[]{logicId, logicType}, null);
    }

    public int updateEntryValueByLogic(WarpOtherServiceEntryInfo serviceEntryInfoV2){
        // Changes only template_entry_value, taken from the model, on the row chosen by the
        // model's logicId and logicType; other columns keep their stored values.
        return super.update(updateUserValue(serviceEntryInfoV2.templateEntryValue),
                "logic_id=?" +
                " AND " + "logic_type=?",
                new String[]{serviceEntryInfoV2.logicId, serviceEntryInfoV2.logicType});
    }

    private ContentValues updateUserValue(String value) {
        ContentValues values = new ContentValues();
        values.put("template_entry_value", value);
        return values;
    }

    @Override
    protected ContentValues setValues(WarpOtherServiceEntryInfo info) {
        ContentValues values = new ContentValues();
        values.put("logic_id", info.logicId);
        values.put("order_id", info.orderId);
        values.put("logic_type", info.logicType);
        // The model's templateFromList field is stored in the template_detail column, and
        // parseToModel reads it back from there, so both mappings must change together.
        values.put("template_detail", info.templateFromList);
        values.put("template_entry_value", info.templateEntryValue);
        return values;
    }

    @Override
    protected WarpOtherServiceEntryInfo parseToModel(Cursor cursor) {
        WarpOtherServiceEntryInfo info = new WarpOtherServiceEntryInfo();
        info.logicId = getCursorStringValues(cursor, "logic_id");
        info.orderId = getCursorStringValues(cursor, "order_id");
        info.logicType = getCursorStringValues(cursor, "logic_type");
        info.templateFromList = getCursorStringValues(cursor, "template_detail");
        info.templateEntryValue = getCursorStringValues(cursor, "template_entry_value");
        return info;
    }

    @Override
    protected String getTableName() {
        return "tb_other_service_entry_info";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

}
