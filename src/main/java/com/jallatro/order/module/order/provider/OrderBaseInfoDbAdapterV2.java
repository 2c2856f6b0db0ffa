/*
 * Stores and loads WarpOrderBaseInfoV2 rows in tb_order_base_info through AbstractDbAdapter, keyed
 * by order_id. setValues and parseToModel hold the mapping between columns and fields, and the
 * order-id helpers limit reads and deletes to a single order. The adapter is a lazily made
 * singleton that works on DBHelper's writable database.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.WarpOrderBaseInfoV2;

public class OrderBaseInfoDbAdapterV2 extends AbstractDbAdapter<WarpOrderBaseInfoV2> {

    private static volatile OrderBaseInfoDbAdapterV2 sSingleton;

    public static OrderBaseInfoDbAdapterV2 getInstance(){
        // Double-checked locking on the class object together with the volatile field, so the
        // adapter is built once even when the first calls arrive at the same time.
        if(sSingleton == null){
            synchronized (OrderBaseInfoDbAdapterV2.class){
                if(sSingleton == null){
                    sSingleton = new OrderBaseInfoDbAdapterV2();
                }
            }
        }
        return sSingleton;
    }

    /**
     * Deletes all rows whose order_id equals the argument.
     */
    public int deleteBaseInfoByOrderId(String orderId){
        return super.delete("order_id" +"=?", new String[]{orderId});
    }

    /**
     * Adds a one-argument form of the base queryOne, keyed by order_id; when several rows share
     * the id, the base class picks the one returned.
     */
    public WarpOrderBaseInfoV2 queryOne(String orderId){
        return super.queryOne("order_id" +"=?"
                ,new String[]{orderId},null);
    }

    @Override
    protected ContentValues setValues(WarpOrderBaseInfoV2 orderBaseInfoV2) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderBaseInfoV2.orderId);
        // The column is spelled categroy_id, and parseToModel reads the same spelling, so both
        // must change together with the table.
        values.put("categroy_id", orderBaseInfoV2.categoryId);
        values.put("order_base_info", orderBaseInfoV2.orderBaseInfo);
        values.put("order_template_type",orderBaseInfoV2.orderTemplateType);
        values.put("order_busi_type",orderBaseInfoV2.orderBusiType);
        values.put("order_track_id",orderBaseInfoV2.orderTrackId);
        values.put("organ_id",orderBaseInfoV2.organId);
        return values;
    }

    @Override
    protected WarpOrderBaseInfoV2 parseToModel(Cursor cursor) {
        WarpOrderBaseInfoV2 orderBaseInfoV2 = new WarpOrderBaseInfoV2();
        orderBaseInfoV2.orderId = getCursorStringValues(cursor,"order_id");
        // categoryId is the one field read back as an int; every other column here is read as a
        // string.
        orderBaseInfoV2.categoryId = getCursorIntValues(cursor, "categroy_id");
        orderBaseInfoV2.orderBaseInfo = getCursorStringValues(cursor,"order_base_info");
        orderBaseInfoV2.orderTrackId = getCursorStringValues(cursor,"order_track_id");
        orderBaseInfoV2.organId = getCursorStringValues(cursor,"organ_id");
        orderBaseInfoV2.orderTemplateType = getCursorStringValues(cursor,"order_template_type");
        orderBaseInfoV2.orderBusiType = getCursorStringValues(cursor,"order_busi_type");
        return orderBaseInfoV2;
    }

    @Override
    protected String getTableName() {
        return "tb_order_base_info";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

}
