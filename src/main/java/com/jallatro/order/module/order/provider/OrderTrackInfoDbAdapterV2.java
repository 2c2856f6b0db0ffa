/*
 * Keeps each order's track text in tb_order_track_info, keyed by order_id. setValues and
 * parseToModel map order_id and order_track_info, and the order-id helpers read and delete. insert
 * and batchInsert are overridden only to forward to the base class. Instances come from a
 * double-checked singleton that works on DBHelper's writable database.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.WarpOrderTrackInfoV2;

import java.util.List;

public class OrderTrackInfoDbAdapterV2 extends AbstractDbAdapter<WarpOrderTrackInfoV2> {

    /**
     * Volatile, so the double-checked read outside the lock sees a fully built instance.
     */
    private static volatile OrderTrackInfoDbAdapterV2 sSingleton;

    public static OrderTrackInfoDbAdapterV2 getInstance(){
        if(sSingleton == null){
            synchronized (OrderTrackInfoDbAdapterV2.class){
                if(sSingleton == null){
                    sSingleton = new OrderTrackInfoDbAdapterV2();
                }
            }
        }
        return sSingleton;
    }

    public int deleteTrackInfoByOrderId (String orderId){
        // Deletes every track row whose order_id matches.
        return super.delete("order_id" +"=?",new String[]{orderId});
    }

    public WarpOrderTrackInfoV2 queryOne(String orderId){
        return super.queryOne("order_id" +"=?"
                ,new String[]{orderId},null);
    }

    /**
     * Forwards the list unchanged to the base batch insert and returns its int result.
     */
    @Override
    public int batchInsert(List<WarpOrderTrackInfoV2> list) {
        return super.batchInsert(list);
    }

    @Override
    public long insert(WarpOrderTrackInfoV2 info) {
        return super.insert(info);
    }

    @Override
    protected ContentValues setValues(WarpOrderTrackInfoV2 orderTrackInfoV2) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderTrackInfoV2.orderId);
        values.put("order_track_info", orderTrackInfoV2.orderTrackInfo);
        return values;
    }

    @Override
    protected WarpOrderTrackInfoV2 parseToModel(Cursor cursor) {
        WarpOrderTrackInfoV2 orderTrackInfoV2 = new WarpOrderTrackInfoV2();
        orderTrackInfoV2.orderId = getCursorStringValues(cursor, "order_id");
        // Only these two columns are mapped; any other column in the table is not read into the
        // model.
        orderTrackInfoV2.orderTrackInfo = getCursorStringValues(cursor, "order_track_info");

        return orderTrackInfoV2;
    }

    @Override
    protected String getTableName() {
        return "tb_order_track_info";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }
}
