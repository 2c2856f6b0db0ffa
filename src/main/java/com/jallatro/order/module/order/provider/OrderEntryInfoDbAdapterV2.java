/*
 * Persists each template instance's detail JSON and the user's entries in tb_service_entry_info,
 * keyed by template_inst_id. The two update paths differ. updateTemplateDetailByInstid reuses
 * setValues, which skips empty fields and so keeps their stored values. updateEntryValueByInstid
 * writes the four user columns as given, whether empty or not. isExistByInstid lets a caller check
 * for a row before choosing between insert and update. All calls go through one lazily made
 * instance on DBHelper's writable database.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.WarpOrderEntryInfoV2;

public class OrderEntryInfoDbAdapterV2 extends AbstractDbAdapter<WarpOrderEntryInfoV2> {

    public static final String INPUT = "input";

    /**
     * Volatile, so the instance published by the locked block is seen fully built by threads that
     * skip the lock.
     */
    private static volatile OrderEntryInfoDbAdapterV2 sSingleton;

    public static OrderEntryInfoDbAdapterV2 getInstance(){
        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // inner check prevents a second construction.
        if(sSingleton == null){
            synchronized (OrderEntryInfoDbAdapterV2.class){
                if(sSingleton == null){
                    sSingleton = new OrderEntryInfoDbAdapterV2();
                }
            }
        }
        return sSingleton;
    }

    /**
     * Returns one row for the instance id; if several rows match, the base queryOne decides which.
     */
    public WarpOrderEntryInfoV2 queryOneByTemplateInstId(String templateInstId) {
        return super.queryOne("template_inst_id=?",
                new String[]{templateInstId}, null);
    }

    public int deleteByTemplateInstId(String templateInstId) {
        return super.delete("template_inst_id=?",
                new String[]{templateInstId});
    }

    /**
     * 更新模板的显示细节
     * @param serviceEntryInfoV2 封装了模板的详情
     * @return 更新的行数
     */
    public int updateTemplateDetailByInstid(WarpOrderEntryInfoV2 serviceEntryInfoV2){
        // Because setValues leaves out empty fields, a model holding only templateInstId and
        // templateDetailJson updates the detail and keeps the stored entry value, date and times.
        return super.update(setValues(serviceEntryInfoV2),
                "template_inst_id=?",
                new String[]{serviceEntryInfoV2.templateInstId});
    }

    /**
     * 更新模板的输入详情
     * @param serviceEntryInfoV2 封装了输入模板的详情
     * @return 更新的行数
     */
    public int updateEntryValueByInstid(WarpOrderEntryInfoV2 serviceEntryInfoV2){
        // Unlike the detail update, this overwrites all four user columns, so an empty or null
        // field in the model replaces the stored value; template_detail is never touched here.
        return super.update(updateUserValue(serviceEntryInfoV2),
                "template_inst_id=?",
                new String[]{serviceEntryInfoV2.templateInstId});
    }

    public boolean isExistByInstid(String templateInstId) {
        return super.isExist("template_inst_id=?",
                new String[]{templateInstId});
    }

    private ContentValues updateUserValue(WarpOrderEntryInfoV2 serviceEntryInfoV2) {
        ContentValues values = new ContentValues();
        values.put("template_entry_value", serviceEntryInfoV2.templateEntryValueJson);
        values.put("selected_busi_type", serviceEntryInfoV2.selectedBusiTypeId);
        values.put("selected_date", serviceEntryInfoV2.selectedDate);
        values.put("selected_times", serviceEntryInfoV2.selectedTimes);
        return values;
    }

    @Override
    protected ContentValues setValues(WarpOrderEntryInfoV2 serviceEntryInfoV2) {
        ContentValues values = new ContentValues();
        values.put("template_inst_id", serviceEntryInfoV2.templateInstId);
        // Each optional column is put only when it is non-empty, since TextUtils.isEmpty is true
        // for both null and "". Example: a model with templateDetailJson "" and a non-empty
        // selectedDate yields values holding only template_inst_id and selected_date.
        if(!TextUtils.isEmpty(serviceEntryInfoV2.templateDetailJson)){
            values.put("template_detail", serviceEntryInfoV2.templateDetailJson);
        }
        if(!TextUtils.isEmpty(serviceEntryInfoV2.templateEntryValueJson)){
            values.put("template_entry_value", serviceEntryInfoV2.templateEntryValueJson);
        }
        if(!TextUtils.isEmpty(serviceEntryInfoV2.selectedBusiTypeId)){
            values.put("selected_busi_type", serviceEntryInfoV2.selectedBusiTypeId);
        }
        if(!TextUtils.isEmpty(serviceEntryInfoV2.selectedDate)){
            values.put("selected_date", serviceEntryInfoV2.selectedDate);
        }
        if(!TextUtils.isEmpty(serviceEntryInfoV2.selectedTimes)){
            values.put("selected_times", serviceEntryInfoV2.selectedTimes);
        }
        return values;
    }

    @Override
    protected WarpOrderEntryInfoV2 parseToModel(Cursor cursor) {
        WarpOrderEntryInfoV2 serviceEntryInfoV2 = new WarpOrderEntryInfoV2();
        serviceEntryInfoV2.templateInstId = getCursorStringValues(cursor, "template_inst_id");
        serviceEntryInfoV2.templateEntryValueJson = getCursorStringValues(cursor, "template_entry_value");
        // Reads the detail and all entry columns back regardless of which update path last wrote
        // them.
        serviceEntryInfoV2.templateDetailJson = getCursorStringValues(cursor, "template_detail");
        serviceEntryInfoV2.selectedBusiTypeId = getCursorStringValues(cursor,"selected_busi_type");
        serviceEntryInfoV2.selectedDate = getCursorStringValues(cursor,"selected_date");
        serviceEntryInfoV2.selectedTimes = getCursorStringValues(cursor,"selected_times");
        return serviceEntryInfoV2;
    }

    @Override
    protected String getTableName() {
        return "tb_service_entry_info";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        // Fetches a writable database from DBHelper on each call, using FrameworkInitializer's
        // context.
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }
}
