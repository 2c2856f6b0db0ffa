/*
 * Keeps each order's submit payload as text in tb_order_submit_info, keyed by order_id. setValues
 * and parseToModel map the two columns, and the helpers delete or read by order id. A lazily made
 * singleton supplies the adapter, which works on DBHelper's writable database.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.WarpOrderSubmitInfoV2;

public class OrderSubmitInfoDbAdapterV2 extends AbstractDbAdapter<WarpOrderSubmitInfoV2> {

    /**
     * Volatile, so threads that bypass the lock never see a partly constructed adapter.
     */
    private static volatile OrderSubmitInfoDbAdapterV2 sSingleton;

    public static OrderSubmitInfoDbAdapterV2 getInstance(){
        // Double-checked locking: the synchronized block runs only while no instance exists yet.
        if(sSingleton == null){
            synchronized (OrderSubmitInfoDbAdapterV2.class){
                if(sSingleton == null){
                    sSingleton = new OrderSubmitInfoDbAdapterV2();
                }
            }
        }
        return sSingleton;
    }

    public int deleteSubmitInfoByOrderId(String orderId){
        // Removes all submit rows of the order.
        return super.delete("order_id" +"=?", new String[]{orderId});
    }

    public WarpOrderSubmitInfoV2 queryOne(String orderId){
        // One-argument queryOne keyed by order_id; when several rows share the id, the base
        // queryOne decides which is returned.
        return super.queryOne("order_id" +"=?"
                ,new String[]{orderId},null);
    }

    @Override
    protected ContentValues setValues(WarpOrderSubmitInfoV2 orderSubmitInfoV2) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderSubmitInfoV2.orderId);
        values.put("order_submit_info", orderSubmitInfoV2.orderSubmitInfo);
        return values;
    }

    @Override
    protected WarpOrderSubmitInfoV2 parseToModel(Cursor cursor) {
        WarpOrderSubmitInfoV2 orderSubmitInfoV2 = new WarpOrderSubmitInfoV2();
        orderSubmitInfoV2.orderId = getCursorStringValues(cursor, "order_id");
        orderSubmitInfoV2.orderSubmitInfo = getCursorStringValues(cursor, "order_submit_info");
        return orderSubmitInfoV2;
    }

    @Override
    protected String getTableName() {
        return "tb_order_submit_info";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        // Fetches a writable database from DBHelper each time, using FrameworkInitializer's
        // context.
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

}
