/*
 * Maps rows of tb_order_action_from_info to WarpOrderActionFromInfoV2 objects and back through the
 * shared AbstractDbAdapter base. setValues builds the full row for inserts, and parseToModel
 * rebuilds a model from a cursor row. The public helpers narrow reads, updates and deletes either
 * to one order or to one order-and-action pair. Every caller reaches the table through the single
 * instance from getInstance, which works on DBHelper's writable database.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.WarpOrderActionFromInfoV2;

import java.util.List;

public class OrderActionFromDbAdapterV2 extends AbstractDbAdapter<WarpOrderActionFromInfoV2> {

    /**
     * Volatile, so a thread that reads a non-null value outside the lock also sees a fully built
     * adapter.
     */
    private static volatile OrderActionFromDbAdapterV2 sSingleton;

    public static OrderActionFromDbAdapterV2 getInstance(){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two adapters.
        if(sSingleton == null){
            synchronized (OrderActionFromDbAdapterV2.class){
                if(sSingleton == null){
                    sSingleton = new OrderActionFromDbAdapterV2();
                }
            }
        }
        return sSingleton;
    }

    /**
     * Removes every action row of the order, whatever its action_code.
     */
    public int deleteActionFromByOrderId(String orderId){
        return super.delete("order_id=?", new String[]{orderId});
    }

    /**
     * The pair of order id and action_code picks the row; if several rows share that pair, the
     * base queryOne decides which one is returned.
     */
    public WarpOrderActionFromInfoV2 queryFormByAction(String orderId, String actionCode) {
        return super.queryOne("order_id=?" +
                " AND " + "action_code=?", new String[]{orderId, actionCode}, null);
    }

    public List<WarpOrderActionFromInfoV2> queryFormByOrderId(String orderId) {
        // Selects only track_id, action_code and template_entry_value, so callers should read only
        // those three fields from the returned models.
        return super.query(new String[]{"track_id", "action_code", "template_entry_value"},
                "order_id=?", new String[]{orderId}, null);
    }

    public List<WarpOrderActionFromInfoV2> queryActionListByOrderId(String orderId) {
        // Narrows the selection the same way, but to the four columns that describe each action
        // rather than the user's entries.
        return super.query(new String[]{"action_code", "action_name",
                        "action_type", "writable_num"},
                "order_id=?", new String[]{orderId}, null);
    }

    /**
     * Rewrites only template_entry_value on the row matching the model's orderId and actionCode.
     * Other columns keep their stored values, and if no row matches, nothing changes.
     */
    public int updateUserEntryInfo(WarpOrderActionFromInfoV2 orderActionInfo){
        return super.update(setUserValues(orderActionInfo),"order_id=?" +
                " AND " + "action_code=?",
                new String[]{orderActionInfo.orderId,orderActionInfo.actionCode});
    }

    private ContentValues setUserValues(WarpOrderActionFromInfoV2 orderFormInfo) {
        ContentValues values = new ContentValues();
        values.put("template_entry_value",orderFormInfo.templateEntryValue);
        return values;
    }

    /**
     * These column names must match the ones read in parseToModel; writableNums goes into
     * writable_num, which is read back with getCursorIntValues.
     */
    @Override
    protected ContentValues setValues(WarpOrderActionFromInfoV2 orderTrackInfoV2) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderTrackInfoV2.orderId);
        values.put("track_id", orderTrackInfoV2.trackId);
        values.put("action_code", orderTrackInfoV2.actionCode);
        values.put("action_name", orderTrackInfoV2.actionName);
        values.put("action_type", orderTrackInfoV2.actionType);
        values.put("template_entry_value", orderTrackInfoV2.templateEntryValue);
        values.put("template_from_list", orderTrackInfoV2.templateFromList);
        values.put("writable_num",orderTrackInfoV2.writableNums);
        return values;
    }

    @Override
    protected WarpOrderActionFromInfoV2 parseToModel(Cursor cursor) {
        WarpOrderActionFromInfoV2 orderTrackInfoV2 = new WarpOrderActionFromInfoV2();
        orderTrackInfoV2.orderId = getCursorStringValues(cursor, "order_id");
        orderTrackInfoV2.trackId = getCursorStringValues(cursor, "track_id");
        orderTrackInfoV2.actionCode = getCursorStringValues(cursor, "action_code");
        orderTrackInfoV2.actionName = getCursorStringValues(cursor, "action_name");
        orderTrackInfoV2.actionType = getCursorStringValues(cursor, "action_type");
        orderTrackInfoV2.templateEntryValue = getCursorStringValues(cursor, "template_entry_value");
        orderTrackInfoV2.templateFromList = getCursorStringValues(cursor, "template_from_list");
        orderTrackInfoV2.writableNums = getCursorIntValues(cursor, "writable_num");
        return orderTrackInfoV2;
    }

    @Override
    protected String getTableName() {
        return "tb_order_action_from_info";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        // Fetches a writable database from DBHelper on every call, using the context held by
        // FrameworkInitializer.
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

}
