/*
 * Caches service template lists as JSON text in tb_service_template, one entry per
 * template_inst_id. setValues and parseToModel map the two columns to WarpServiceTemplateInfoV2.
 * queryOne and deleteByInstId act on one instance, and queryAll reads the whole table. Access goes
 * through a lazily created singleton on DBHelper's writable database.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.WarpServiceTemplateInfoV2;

import java.util.List;

public class OrderServiceTemplateDbAdapterV2 extends AbstractDbAdapter<WarpServiceTemplateInfoV2> {

    /**
     * Volatile, for safe publication under the double-checked locking below.
     */
    private static volatile OrderServiceTemplateDbAdapterV2 sSingleton;

    public static OrderServiceTemplateDbAdapterV2 getInstance(){
        // The outer check avoids locking once built; the inner check, under the class lock, stops
        // a second construction.
        if(sSingleton == null){
            synchronized (OrderServiceTemplateDbAdapterV2.class){
                if(sSingleton == null){
                    sSingleton = new OrderServiceTemplateDbAdapterV2();
                }
            }
        }
        return sSingleton;
    }

    public int deleteByInstId(String instId){
        // Deletes every row for the instance id.
        return super.delete("template_inst_id=?",new String[]{instId});
    }

    public WarpServiceTemplateInfoV2 queryOne(String instId){
        // If more than one row has the id, the base queryOne chooses which is returned.
        return super.queryOne("template_inst_id=?",new String[]{instId},null);
    }

    public List<WarpServiceTemplateInfoV2> queryAll(){
        // No selection is given, so all rows of the table are read.
        return super.query(null,null,null);
    }

    @Override
    protected ContentValues setValues(WarpServiceTemplateInfoV2 serviceTemplateInfoV2) {
        ContentValues values = new ContentValues();
        values.put("template_inst_id", serviceTemplateInfoV2.templateInstId);
        // serviceTemplateListJsonInfo goes into template_list, and parseToModel reads it back from
        // the same column.
        values.put("template_list", serviceTemplateInfoV2.serviceTemplateListJsonInfo);
        return values;
    }

    @Override
    protected WarpServiceTemplateInfoV2 parseToModel(Cursor cursor) {
        WarpServiceTemplateInfoV2 serviceTemplateInfoV2 = new WarpServiceTemplateInfoV2();
        serviceTemplateInfoV2.templateInstId = getCursorStringValues(cursor,"template_inst_id");
        serviceTemplateInfoV2.serviceTemplateListJsonInfo = getCursorStringValues(cursor,"template_list");
        return serviceTemplateInfoV2;
    }

    @Override
    protected String getTableName() {
        return "tb_service_template";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }
}
