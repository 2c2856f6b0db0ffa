/*
 * Stores pending upload entries in the SQLite table upload_data and maps them to UploadDataInfo
 * and back. setValues writes a model into ContentValues and parseToModel reads a cursor row back,
 * with parentKey kept in the column named other. The row queries also select rowid so that
 * parseToModel can fill rowId. Deletes and status updates match rows by order, logic id, type and
 * key, or by rowid, and queryAllNeedUploadOrder turns the distinct order ids in the table into
 * order records through OrderBackLogDbAdapterV2. A shared instance comes from getInstance, and
 * each call uses the writable database from DBHelper.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.UploadDataInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UploadDbAdapter extends AbstractDbAdapter<UploadDataInfo>
{
    public static final String DELETE_DEIVCES = "DELETE_DEIVCES";
    public static final String DEVICE_REPORT = "DEVICE_REPORT";
    public static final String DEVICE_BEGIN= "DEVICE_BEGIN";
    public static final String PATROL_SPOT_BEGIN = "PATROL_SPOT_BEGIN";
    public static final String PATROL_SPOT_END = "PATROL_SPOT_END";
    public static final String PATROL_SPOT_JUMP="PATROL_SPOT_JUMP";
    public static final String PATROL_SPOT_PRBLEM="PATROL_SPOT_PRBLEM";
    
    @Deprecated
    public static final String PATROL_REPORT = "PATROL_REPORT";
    //开始巡更
    public static final String PATROL_ALL_START = "PATROL_ALL_START";

    public UploadDbAdapter() {}
    private UploadDbAdapter( Context context ) {}

    private static UploadDbAdapter sSingleton;

    /**
     * Creates the shared instance lazily under the class lock, so concurrent first calls get one
     * object; the Context given to the private constructor is not kept, since getSqLiteDatabase
     * fetches the database again on every call.
     */
    public synchronized static UploadDbAdapter getInstance() {
        if ( sSingleton == null ) {
            sSingleton = new UploadDbAdapter( FrameworkInitializer.getContext() );
        }
        return sSingleton;
    }

    @Override
    protected String getTableName() {
        return "upload_data";
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        // Looked up on each call rather than cached, so the adapter holds no database reference of
        // its own.
        return DBHelper.getInstance( FrameworkInitializer.getContext()).getWritableDatabase();
    }

    @Override
    public ContentValues setValues(UploadDataInfo m) {
        ContentValues values = new ContentValues();
        values.put("orderId", m.orderId);
        values.put("logicId", m.logicId);
        values.put("type", m.type);
        values.put("key", m.key);
        values.put("value", m.value);
        values.put("fileType", m.fileType);
        values.put("status", m.status);
        // parentKey has no column of its own and is stored in other; parseToModel reads it back
        // from the same column.
        values.put("other", m.parentKey);
        return values;
    }

    public int deleteAll(String serviceId) {
        return delete("orderId=?", new String[]{serviceId});
    }

    /**
     * Removes every key of one logic item for the given type; deleteOneKey narrows the same filter
     * to a single key.
     */
    public int deleteOne(UploadDataInfo mInfo) {
        return delete("orderId=? AND logicId=? AND type=?",
                new String[]{mInfo.orderId, mInfo.logicId, mInfo.type});
    }

    public int deleteOneKey(UploadDataInfo mInfo) {
        return delete("orderId=? AND logicId=? AND type=? AND key=?",
                new String[]{mInfo.orderId, mInfo.logicId, mInfo.type, mInfo.key});
    }

    /**
     * logicId is placed inside the IN list as given, so it must already be a comma-separated list
     * of SQL values, e.g. 'a','b' deletes logic ids a and b of that order; only orderId is bound
     * as a parameter.
     */
    public int deleteByLogicIds(String orderId, String logicId) {
        return delete("orderId=? AND logicId in (" + logicId + ")", new String[]{
                orderId});
    }

    /**
     * Same filter as deleteOne, taking the three values as separate arguments.
     */
    public int deleteByLogicId(String changeSchemePisrId, String planId, String type) {
        return delete("orderId=? AND logicId=? AND type=?",
                new String[] { changeSchemePisrId, planId, type });

    }


    /**
     * Matches on order, logic id and key but not type, so rows that differ only in type are all
     * updated; only status and value change, as built by setValuesForStatus.
     */
    public int updateForStatus(UploadDataInfo upd) {
        ContentValues values = setValuesForStatus(upd);
        return update(values, "orderId=? AND logicId=? AND key=?", new String[] {
                upd.orderId, upd.logicId, upd.key, });
    }

    /**
     * Targets exactly one row by its SQLite rowid, as read into rowId by parseToModel.
     */
    public int updateForStatusByRowId(UploadDataInfo upd) {
        ContentValues values = setValuesForStatus(upd);
        return update(values, "rowid=?", new String[] { Integer.toString(upd.rowId) });
    }

    public ContentValues setValuesForStatus(UploadDataInfo m) {
        ContentValues values = new ContentValues();
        values.put("status", m.status);
        values.put("value", m.value);
        return values;
    }

    public List<UploadDataInfo> queryAllByOrder(String serviceId) {
        String selection = "orderId=?";
        String[] selectionArgs = new String[]{serviceId};
        // Selecting rowid next to * lets parseToModel fill rowId, which updateForStatusByRowId and
        // queryOneByRowId need later.
        return query(new String[]{"*", "rowid"}, selection, selectionArgs, null);
    }

    public UploadDataInfo queryOneByRowId(String rowId) {
        String selection = "rowid=?";
        String[] selectionArgs = new String[]{rowId};
        return queryOne(new String[]{"*", "rowid"}, selection, selectionArgs, null);
    }

    public int queryCountByOrder(String orderId) {
        String selection = "orderId=?";
        String[] selectionArgs = new String[]{orderId};
        return getCount(selection, selectionArgs);
    }

    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null
     * as well as emptiness.
     */
    public List<OrderInfoV2> queryAllNeedUploadOrder() {
        Set<String> setOrderIds = new HashSet<String>();
        List<OrderInfoV2> datas = null;
        // Only orderId is read from every row, so an order with many entries appears many times;
        // the set collapses them, e.g. rows for A, A, B lead to two lookups, A and B.
        List<UploadDataInfo> needUploadOrdres = query(new String[]{"orderId"}, null, null, null);
        if ( needUploadOrdres != null && needUploadOrdres.size() > 0 ) { // 说明有需要上传的数据
            datas = new ArrayList<OrderInfoV2>(); // 初始化
            for (UploadDataInfo uploadDataInfo : needUploadOrdres) {
                setOrderIds.add(uploadDataInfo.orderId);
            }
            needUploadOrdres.clear();
            for (String orderId : setOrderIds) { // 查询待上传的工单
                OrderInfoV2 dbOrderInfo = OrderBackLogDbAdapterV2.getInstance().queryOne(orderId);

                // Whatever queryOne returns is added as is, and the list order follows the
                // HashSet, not the table.
                datas.add(dbOrderInfo);
            }
        }
        return datas;
    }

    @Override
    protected UploadDataInfo parseToModel(Cursor c) {
        UploadDataInfo m = new UploadDataInfo();
        // Relies on the query having selected rowid; queryAllNeedUploadOrder selects only orderId,
        // so only orderId is meaningful in the models it reads.
        m.rowId = DbAdapterUtil.getCursorIntValues(c, "rowid");
        m.orderId = DbAdapterUtil.getCursorStringValues(c, "orderId");
        m.logicId = DbAdapterUtil.getCursorStringValues(c, "logicId");
        m.type = DbAdapterUtil.getCursorStringValues(c, "type");
        m.key = DbAdapterUtil.getCursorStringValues(c, "key");
        m.value = DbAdapterUtil.getCursorStringValues(c, "value");
        m.fileType = DbAdapterUtil.getCursorIntValues(c, "fileType");
        m.status = DbAdapterUtil.getCursorIntValues(c, "status");
        m.parentKey= DbAdapterUtil.getCursorStringValues(c, "other");

        return m;
    }

    public static final int CHAR = 0, IMAGE = 1, AUDIO = 2, FILE = 3;
	
}
