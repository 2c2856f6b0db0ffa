/*
 * Stores device rows in the SQLite table device_detail through the AbstractDbAdapter base and the
 * app's DBHelper, shared through a lazily created singleton. The table holds two kinds of row.
 * Plan rows are keyed by planDetailId and equipmentDtInstId and written by insertForPlan or
 * batchInsertForPlan. Detail rows are written by insertForDetail without a planDetailId and looked
 * up by code where planDetailId is null. Queries turn the cursor from queryOutputCursor into
 * DeviceInfo objects through parseToModelForPlan or parseToModelForDetail. They return null, not
 * an empty list, when there is no cursor.
 */
package com.jallatro.order.module.device.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.framework.lib.log.Logger;
import com.framework.view.dialog.model.IdStringInfo;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.device.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据库adapter
 */
public class DeviceDbAdapter extends AbstractDbAdapter<DeviceInfo> {
    private static final String TAG = "DeviceDbAdapter";
    private static DeviceDbAdapter sSingleton = null;
    /**
     * Synchronized, so threads calling at the same time get the same single adapter instead of
     * each creating one.
     */
    public static synchronized DeviceDbAdapter getInstance() {
        if (sSingleton == null) {
            sSingleton = new DeviceDbAdapter();
        }
        return sSingleton;
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        // Asks DBHelper for the writable database on every call. batchInsertForPlan uses it
        // directly to run its own transaction.
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

    @Override
    protected String getTableName() {
        // Plan rows and detail rows share this one table; the methods below tell them apart by
        // whether planDetailId is set.
        return "device_detail";
    }

    @Override
    protected ContentValues setValues(DeviceInfo info) {
        return null;
    }

    @Override
    protected DeviceInfo parseToModel(Cursor cursor) {
        return null;
    }

    /**
     * Inserts one plan row built by setValuesForPlan and returns what the base insert returns.
     */
    public long insertForPlan(DeviceInfo deviceInfo) {
        return super.insert(setValuesForPlan(deviceInfo));
    }

    /**
     * Inserts one detail row built by setValuesForDetail. That builder writes no planDetailId,
     * which is how queryForDetail and deleteForDetail find these rows.
     */
    public long insertForDetail(DeviceInfo deviceInfo) {
        return super.insert(setValuesForDetail(deviceInfo));
    }

    /**
     * 批量插入数据
     */
    public boolean batchInsertForPlan(List<DeviceInfo> list){
        // Stays false unless every row is inserted and the transaction is marked successful.
        boolean result = false;
        // A null or empty list returns false without touching the database.
        if(list == null || list.size() <= 0){
            return result;
        }

        SQLiteDatabase db = null;
        SQLiteStatement stat = null;
        try{
            db = getSqLiteDatabase();
            StringBuilder insertSQL = new StringBuilder();
            // The column order here must match the bind indexes 1 to 24 in the loop below. Adding
            // a column means adding a name, a placeholder and a bind in the same position.
            insertSQL.append("insert into ").append(getTableName()).append("(")
                    .append("planDetailId").append(",")
                    .append("equipmentDtInstId").append(",")
                    .append("equipmentInstId").append(",")
                    .append("code").append(",")
                    .append("name").append(",")
                    .append("address").append(",")
                    .append("dealTime").append(",")
                    .append("detailDelFlag").append(",")
                    .append("buildId").append(",")
                    .append("unitId").append(",")
                    .append("floor").append(",")
                    .append("houseId").append(",")
                    .append("orderId").append(",")
                    .append("checkFlag").append(",")
                    .append("checkType").append(",")
                    .append("checkTime").append(",")
                    .append("mac").append(",")
                    .append("major").append(",")
                    .append("minor").append(",")
                    .append("isFailUpload").append(",")
                    .append("photoFlag").append(",")
                    .append("batchFlag").append(",")
                    .append("upEquipmentInstId").append(",")
                    .append("equipmentTypeCode")
                    .append(")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // One transaction for the whole list, so the rows are committed together or not at
            // all.
            db.beginTransaction();
            // Compiled once and reused for every row. Each row's binds overwrite the previous
            // row's values at the same indexes.
            stat = db.compileStatement(insertSQL.toString());
            long result2 = 0;
            for(DeviceInfo deviceInfo : list){
                DbAdapterUtil.bindString(stat,1,deviceInfo.planDetailId);
                DbAdapterUtil.bindString(stat,2,deviceInfo.equipmentDtInstId);
                DbAdapterUtil.bindString(stat,3,deviceInfo.equipmentInstId);
                DbAdapterUtil.bindString(stat,4,deviceInfo.code);
                DbAdapterUtil.bindString(stat,5,deviceInfo.name);
                DbAdapterUtil.bindString(stat,6,deviceInfo.address);
                DbAdapterUtil.bindString(stat,7,deviceInfo.dealTime);
                DbAdapterUtil.bindLong(stat, 8, deviceInfo.detailDelFlag);
                DbAdapterUtil.bindLong(stat, 9, deviceInfo.buildId);
                DbAdapterUtil.bindLong(stat, 10, deviceInfo.unitId);
                DbAdapterUtil.bindLong(stat, 11, deviceInfo.floor);
                DbAdapterUtil.bindLong(stat, 12, deviceInfo.houseId);
                DbAdapterUtil.bindString(stat, 13, deviceInfo.orderId);
                DbAdapterUtil.bindLong(stat, 14, deviceInfo.checkFlag);
                DbAdapterUtil.bindLong(stat, 15, deviceInfo.checkType);
                DbAdapterUtil.bindString(stat, 16, deviceInfo.checkTime);
                DbAdapterUtil.bindString(stat, 17, deviceInfo.mac);
                DbAdapterUtil.bindString(stat, 18, deviceInfo.major);
                DbAdapterUtil.bindString(stat, 19, deviceInfo.minor);
                // isFailUpload is bound here but setValuesForPlan does not write it. A row from
                // insertForPlan gets the column default instead.
                DbAdapterUtil.bindLong(stat, 20, deviceInfo.isFailUpload);
                DbAdapterUtil.bindLong(stat, 21, deviceInfo.photoFlag);
                DbAdapterUtil.bindLong(stat, 22, deviceInfo.batchFlag);
                DbAdapterUtil.bindString(stat, 23, deviceInfo.upEquipmentInstId);
                DbAdapterUtil.bindString(stat, 24, deviceInfo.equipmentTypeCode);
                // executeInsert returns the new row id, or -1 when the insert fails.
                result2 = stat.executeInsert();
                if(result2 < 0){
                    // Returning here skips setTransactionSuccessful, so the finally block's
                    // endTransaction rolls back every row already inserted from this list.
                    return result;
                }
            }
            // Marks the transaction to be committed by endTransaction in the finally block.
            db.setTransactionSuccessful();
            result = true;
        }catch (Exception ex){
            // Any exception is only logged. result stays false and the transaction is rolled back.
            Logger.d(TAG,ex.getMessage());
        }finally {
            if(stat != null){
                stat.close();
            }
            // Commits if setTransactionSuccessful ran, otherwise rolls back. The statement is
            // closed first.
            db.endTransaction();
        }

        return result;
    }

    /**
     * 删除设备表数据
     */
    public int deleteForPlan(String serviceOrderId){
        // Removes every row, plan or detail, whose orderId matches, and returns the base delete's
        // result.
        final String whereClause = "orderId=?";
        final String[] whereArgs = new String[]{serviceOrderId};
        return super.delete(whereClause,whereArgs);
    }

    /**
     * 删除不需要的设备
     */
    public int deleteForPlanOfDevice(String planDetailId,String equipId){
        // A null or empty planDetailId returns -1 without deleting anything.
        if(!TextUtils.isEmpty(planDetailId)){
            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(planDetailId);
            StringBuilder placeholders = new StringBuilder();
            if(equipId != null){
                // equipId is a comma-separated list of ids, each bound as its own parameter. For
                // example "'12', 34 ,,''" yields the ids 12 and 34.
                for(String id : equipId.split(",")){
                    String value = id.trim();
                    // Strips one pair of surrounding single quotes, so '12' and 12 are treated
                    // alike. A lone '' becomes empty and is skipped below.
                    if(value.length() >= 2 && value.startsWith("'") && value.endsWith("'")){
                        value = value.substring(1, value.length() - 1);
                    }
                    // Skips empty entries such as those from doubled commas or a trailing comma,
                    // so they add no placeholder.
                    if(value.length() == 0){
                        continue;
                    }
                    if(placeholders.length() > 0){
                        placeholders.append(",");
                    }
                    placeholders.append("?");
                    whereArgs.add(value);
                }
            }
            // With ids 12 and 34 this runs "planDetailId=? AND equipmentDtInstId in (?,?)" with
            // the args plan id, 12, 34. A null equipId or one with no ids leaves "in ()", which
            // SQLite accepts and which matches no row.
            return super.delete("planDetailId=? AND equipmentDtInstId in ("+placeholders+")",
                    whereArgs.toArray(new String[whereArgs.size()]));
        }
        return -1;
    }


    public int deleteForDetail(String code){
        if(!TextUtils.isEmpty(code)){
            // Deletes only detail rows with this code, leaving plan rows with the same code
            // untouched. An empty code returns -1.
            return super.delete("code=? AND planDetailId is null" ,new String[]{code});
        }
        return -1;
    }

    /**
     * 更新设备处理时间
     */
    public int updateDealTime(String planDetailId,String equipId,String dealTime){
        // Sets only dealTime on the row for this plan and device, leaving every other column as it
        // was.
        final String whereClause = "planDetailId=? AND equipmentDtInstId=?";
        return super.update(setValuesForDetailTime(dealTime),whereClause,new String[]{planDetailId,equipId});
    }

    /**
     * 更新检查点时间
     */
    public int updateCheckTime(String planDetailId,String equipId,String checkTime){
        // Sets only checkTime on the row for this plan and device.
        final String whereClause = "planDetailId=? AND equipmentDtInstId=?";
        return super.update(setValuesForCheckTime(checkTime),whereClause,new String[]{planDetailId,equipId});
    }

    /**
     * 更新上传事状态
     */
    public int updateUploadStatus(String orderId,String equipId,int uploadStatus){
        // Selects rows by orderId, where updateUploadStatus2 selects by planDetailId. Both set
        // only isFailUpload.
        final String whereClause = "orderId=? AND equipmentDtInstId=?";
        return super.update(setValuesForUploadStatus(uploadStatus),whereClause,new String[]{orderId,equipId});
    }

    /**
     * 更新上传事状态
     */
    public int updateUploadStatus2(String planDetailId,String equipId,int uploadStatus){
        final String whereClause = "planDetailId=? AND equipmentDtInstId=?";
        return super.update(setValuesForUploadStatus(uploadStatus),whereClause,new String[]{planDetailId,equipId});
    }

    /**
     * 获取任务编号
     */
    public String queryPlanDetailId(String orderId){
        String planDetailId = null;
        final String whereClause = "orderId=?";
        // Like every query here, this relies on queryOutputCursor returning null when nothing
        // matches, or a cursor already on its first row.
        Cursor cursor = super.queryOutputCursor(null,whereClause,new String[]{orderId},null);
        if(cursor != null){
            // Only the first matching row is read, so with several rows for the order, the first
            // row's planDetailId is returned.
            DeviceInfo deviceInfo = parseToModelForPlan(cursor);
            super.closeCursor(cursor);
            planDetailId = deviceInfo.planDetailId;
        }
        return planDetailId;
    }

    /**
     * 获取所有房号
     */
    public ArrayList<IdStringInfo> queryAllRoomForPlan(String planDetailId,String str){
        String whereClause ="";
        String[] whereArgs;
        // Without a search string, all rows of equipmentTypeCode '5000' for the plan are listed.
        // With one, only those whose name contains it are listed.
        if(TextUtils.isEmpty(str)){
            whereClause = "planDetailId=? AND equipmentTypeCode='5000'";
            whereArgs = new String[]{planDetailId};
        }else{
            whereClause = "planDetailId=? AND equipmentTypeCode='5000' AND name like ?";
            // The text is wrapped in % for a substring match, so any % or _ inside str also acts
            // as a LIKE wildcard.
            whereArgs = new String[]{planDetailId,"%"+str+"%"};
        }
        Cursor cursor = super.queryOutputCursor(null,whereClause,whereArgs,null);
        // Stays null when there is no cursor, so callers must handle null as well as an empty
        // list.
        ArrayList<IdStringInfo> list = null;
        if(cursor != null){
            list = new ArrayList<>();
            // Reads the current row before moveToNext, so the first row is included and the loop
            // ends after the last.
            do{
                IdStringInfo info = new IdStringInfo();
                info.name = DbAdapterUtil.getCursorStringValues(cursor, "name");
                // The id is taken from equipmentInstId, not equipmentDtInstId.
                info.id = DbAdapterUtil.getCursorStringValues(cursor,"equipmentInstId");
                list.add(info);
            }while (cursor.moveToNext());
            super.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 获取设备表
     */
    public ArrayList<DeviceInfo> queryForPlan(String planDetailId) {
        final String whereClause = "planDetailId=?";
        Cursor cursor = super.queryOutputCursor(null,whereClause,new String[]{planDetailId},null);
        // Null rather than an empty list when no row matches the plan.
        ArrayList<DeviceInfo> deviceInfoArrayList = null;
        if(cursor != null){
            deviceInfoArrayList = new ArrayList<>();
            do{
                deviceInfoArrayList.add(parseToModelForPlan(cursor));
            }while (cursor.moveToNext());
            super.closeCursor(cursor);
        }
        return deviceInfoArrayList;
    }

    /**
     * 查询子级或父级
     */
    public ArrayList<DeviceInfo> queryForPlan(String planDetailId,String upEquipmentInstId) {
        // "0" means no parent filter: every row of the plan is returned.
        if("0".equals(upEquipmentInstId)){
            return queryForPlan(planDetailId);
        }else{
            Cursor cursor = null;
            // "-1" selects every row that has a parent, meaning upEquipmentInstId is neither null
            // nor empty.
            if("-1".equals(upEquipmentInstId)){
                cursor = super.queryOutputCursor(null,
                        "planDetailId=? AND upEquipmentInstId is not '' AND upEquipmentInstId is not null",
                        new String[]{planDetailId},null);
            }else{
                // Any other value selects the direct children of that parent. A null id reaches
                // here and String.valueOf turns it into the text "null".
                cursor = super.queryOutputCursor(null,
                        "planDetailId=? AND upEquipmentInstId=?",
                        new String[]{planDetailId,String.valueOf(upEquipmentInstId)},null);
            }
            ArrayList<DeviceInfo> deviceInfoArrayList = null;
            if(cursor != null){
                deviceInfoArrayList = new ArrayList<>();
                do{
                    deviceInfoArrayList.add(parseToModelForPlan(cursor));
                }while (cursor.moveToNext());
                super.closeCursor(cursor);
            }
            return deviceInfoArrayList;
        }
    }

    /**
     * 查询可以批量上传的条数
     */
    public int queryCanBatchUploadDeviceNums(String planDetailId) {
        //照片标识不为0、没有处理时间，且无检查点或检查点已有检查时间的设备可以上传
        final String whereClause = "planDetailId=? " +
                " AND photoFlag != 0" +
                " AND (dealTime is null OR dealTime is '' ) " +
                " AND (checkFlag = 0 OR ( checkFlag = 1 AND checkTime is not null AND checkTime is not '')) ";

        // A row with checkFlag 1 but an empty checkTime is not counted, and neither is a row with
        // any checkFlag other than 0 or 1.
        return getCount(whereClause,new String[]{planDetailId});
    }

    /**
     * 获取设备表
     */
    public ArrayList<DeviceInfo> queryForPlan(int planDetailId,int buildId,int unitId,int floorNo,int filterId) {
        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> params = new ArrayList<String>();

        // The plan filter is always applied. The others are added only when their argument is
        // non-zero.
        whereClause.append("planDetailId").append("=?");
        params.add(Integer.toString(planDetailId));

        // A value of 0 for buildId, unitId, floorNo or filterId means no filter on that column.
        if(buildId!=0){
            whereClause.append(" AND ").append("buildId").append("=?");
            params.add(Integer.toString(buildId));
        }
        if(unitId!=0){
            whereClause.append(" AND ").append("unitId").append("=?");
            params.add(Integer.toString(unitId));
        }
        if(floorNo!=0){
            whereClause.append(" AND ").append("floor").append("=?");
            params.add(Integer.toString(floorNo));
        }
        // filterId 1 matches dealTime equal to ''. Any other non-zero value matches dealTime not
        // equal to ''. A row whose dealTime is NULL matches neither, since SQL comparisons with
        // NULL are never true.
        if(filterId!=0){
            //1查询处理时间为空的设备，其余查询处理时间不为空的设备
            if(1==filterId){
                whereClause.append(" AND ").append("dealTime").append(" = '' ");
            }else{
                whereClause.append(" AND ").append("dealTime").append(" <> '' ");
            }
        }
        // params are added in the same order as the placeholders. For example, (7, 2, 0, 3, 1)
        // gives "planDetailId=? AND buildId=? AND floor=? AND dealTime = '' " with the args 7, 2,
        // 3.
        String[] whereArgs = new String[params.size()];
        params.toArray(whereArgs);
        Cursor cursor = super.queryOutputCursor(null, whereClause.toString(), whereArgs, null);
        ArrayList<DeviceInfo> deviceInfoArrayList = null;
        if(cursor != null){
            deviceInfoArrayList = new ArrayList<>();
            do{
                deviceInfoArrayList.add(parseToModelForPlan(cursor));
            }while (cursor.moveToNext());
            super.closeCursor(cursor);
        }
        return deviceInfoArrayList;
    }

    /**
     * 获取设备表
     * @param code 设备code
     */
    public DeviceInfo queryForDetail(String code) {
        // Matches only detail rows, which have no planDetailId. A null code becomes the text
        // "null" through String.valueOf.
        final String whereClause = "code=? AND planDetailId is null";
        Cursor cursor = super.queryOutputCursor(null, whereClause, new String[]{String.valueOf(code)}, null);
        DeviceInfo deviceInfo = null;
        if(cursor != null){
            // Only the first matching row is parsed. Returns null when no detail row has this
            // code.
            deviceInfo = parseToModelForDetail(cursor);
            super.closeCursor(cursor);
        }
        return deviceInfo;
    }


    /**
     * 拼接插入的数据
     *
     * @param deviceInfo 设备表
     */
    public ContentValues setValuesForPlan(DeviceInfo deviceInfo) {
        // Writes the plan columns except isFailUpload; batchInsertForPlan is the only insert here
        // that stores that column.
        ContentValues values = new ContentValues();
        values.put("planDetailId", deviceInfo.planDetailId);
        values.put("equipmentDtInstId",deviceInfo.equipmentDtInstId);
        values.put("equipmentInstId",deviceInfo.equipmentInstId);
        values.put("code",deviceInfo.code);
        values.put("name",deviceInfo.name);
        values.put("address",deviceInfo.address);
        values.put("dealTime",deviceInfo.dealTime);
        values.put("detailDelFlag",deviceInfo.detailDelFlag);
        values.put("buildId",deviceInfo.buildId);
        values.put("unitId",deviceInfo.unitId);
        values.put("floor",deviceInfo.floor);
        values.put("houseId",deviceInfo.houseId);
        values.put("orderId",deviceInfo.orderId);
        values.put("checkFlag",deviceInfo.checkFlag);
        values.put("checkType",deviceInfo.checkType);
        values.put("checkTime",deviceInfo.checkTime);
        values.put("mac",deviceInfo.mac);
        values.put("major",deviceInfo.major);
        values.put("minor",deviceInfo.minor);
        values.put("photoFlag",deviceInfo.photoFlag);
        values.put("batchFlag",deviceInfo.batchFlag);
        values.put("upEquipmentInstId",deviceInfo.upEquipmentInstId);
        values.put("equipmentTypeCode",deviceInfo.equipmentTypeCode);
        return values;
    }

    /**
     * 拼接更新的数据,只更新处理时间
     *
     * @param dealTime 处理时间
     */
    public ContentValues setValuesForDetailTime(String dealTime) {
        ContentValues values = new ContentValues();
        // Only dealTime is set, so an update with these values changes no other column.
        values.put("dealTime",dealTime);
        return values;
    }

    /**
     * 拼接更新的数据,只更新检查点时间
     *
     * @param checkTime 检查点时间
     */
    public ContentValues setValuesForCheckTime(String checkTime) {
        ContentValues values = new ContentValues();
        // Only checkTime is set, for updateCheckTime.
        values.put("checkTime",checkTime);
        return values;
    }

    /**
     * 拼接更新的数据,只更新上传事状态
     *
     * @param uploadStatus 是否上传失败
     */
    public ContentValues setValuesForUploadStatus(int uploadStatus) {
        ContentValues values = new ContentValues();
        // Only isFailUpload is set, for both updateUploadStatus methods.
        values.put("isFailUpload",uploadStatus);
        return values;
    }


    /**
     * Reads the plan columns from the cursor's current row. The caller moves the cursor and closes
     * it.
     */
    private DeviceInfo parseToModelForPlan(Cursor curson) {
        DeviceInfo equipmentInfo=new DeviceInfo();
        equipmentInfo.planDetailId=DbAdapterUtil.getCursorStringValues(curson,"planDetailId");
        equipmentInfo.equipmentDtInstId=DbAdapterUtil.getCursorStringValues(curson,"equipmentDtInstId");
        equipmentInfo.code=DbAdapterUtil.getCursorStringValues(curson,"code");
        equipmentInfo.name=DbAdapterUtil.getCursorStringValues(curson,"name");
        equipmentInfo.address=DbAdapterUtil.getCursorStringValues(curson,"address");
        equipmentInfo.dealTime=DbAdapterUtil.getCursorStringValues(curson,"dealTime");
        equipmentInfo.detailDelFlag=DbAdapterUtil.getCursorIntValues(curson,"detailDelFlag");
        equipmentInfo.buildId=DbAdapterUtil.getCursorIntValues(curson,"buildId");
        equipmentInfo.unitId=DbAdapterUtil.getCursorIntValues(curson,"unitId");
        equipmentInfo.floor=DbAdapterUtil.getCursorIntValues(curson,"floor");
        equipmentInfo.houseId=DbAdapterUtil.getCursorIntValues(curson,"houseId");
        equipmentInfo.orderId=DbAdapterUtil.getCursorStringValues(curson,"orderId");
        equipmentInfo.checkFlag=DbAdapterUtil.getCursorIntValues(curson,"checkFlag");
        equipmentInfo.checkType=DbAdapterUtil.getCursorIntValues(curson,"checkType");
        equipmentInfo.checkTime=DbAdapterUtil.getCursorStringValues(curson,"checkTime");
        equipmentInfo.mac=DbAdapterUtil.getCursorStringValues(curson,"mac");
        equipmentInfo.major=DbAdapterUtil.getCursorStringValues(curson,"major");
        equipmentInfo.minor=DbAdapterUtil.getCursorStringValues(curson,"minor");
        equipmentInfo.isFailUpload=DbAdapterUtil.getCursorIntValues(curson,"isFailUpload");
        equipmentInfo.photoFlag=DbAdapterUtil.getCursorIntValues(curson,"photoFlag");
        equipmentInfo.batchFlag=DbAdapterUtil.getCursorIntValues(curson,"batchFlag");
        equipmentInfo.upEquipmentInstId=DbAdapterUtil.getCursorStringValues(curson,"upEquipmentInstId");
        equipmentInfo.equipmentTypeCode=DbAdapterUtil.getCursorStringValues(curson,"equipmentTypeCode");
        return equipmentInfo;
    }

    /**
     * 拼接插入的数据
     *
     * @param equipmentInfo 设备表
     */
    public ContentValues setValuesForDetail(DeviceInfo equipmentInfo) {
        // Writes the detail columns plus orderId, but no planDetailId, so the row is found later
        // by the planDetailId is null queries.
        ContentValues values = new ContentValues();
        values.put("equipmentInstId", equipmentInfo.equipmentInstId);
        values.put("code",equipmentInfo.code);
        values.put("name",equipmentInfo.name);
        values.put("organName",equipmentInfo.organName);
        values.put("address",equipmentInfo.address);
        values.put("brandName",equipmentInfo.brandName);
        values.put("price",equipmentInfo.price);
        values.put("remark",equipmentInfo.remark);
        values.put("supplierName",equipmentInfo.supplierName);
        values.put("modelId",equipmentInfo.modelId);
        values.put("dtType1000",equipmentInfo.dtType1000);
        values.put("dtType2000",equipmentInfo.dtType2000);
        values.put("dtType3000",equipmentInfo.dtType3000);
        values.put("innerEquipmentId", equipmentInfo.innerEquipmentId);
        values.put("orderId",equipmentInfo.orderId);
        return values;
    }

    /**
     * Reads the columns written by setValuesForDetail from the cursor's current row. The caller
     * closes the cursor.
     */
    private DeviceInfo parseToModelForDetail(Cursor curson) {
        DeviceInfo equipmentInfo=new DeviceInfo();
        equipmentInfo.equipmentInstId=DbAdapterUtil.getCursorStringValues(curson,"equipmentInstId");
        equipmentInfo.code=DbAdapterUtil.getCursorStringValues(curson,"code");
        equipmentInfo.name=DbAdapterUtil.getCursorStringValues(curson,"name");
        equipmentInfo.organName=DbAdapterUtil.getCursorStringValues(curson,"organName");
        equipmentInfo.address=DbAdapterUtil.getCursorStringValues(curson,"address");
        equipmentInfo.brandName=DbAdapterUtil.getCursorStringValues(curson,"brandName");
        equipmentInfo.price=DbAdapterUtil.getCursorStringValues(curson,"price");
        equipmentInfo.remark=DbAdapterUtil.getCursorStringValues(curson,"remark");
        equipmentInfo.supplierName=DbAdapterUtil.getCursorStringValues(curson,"supplierName");
        equipmentInfo.modelId=DbAdapterUtil.getCursorStringValues(curson,"modelId");
        equipmentInfo.dtType1000=DbAdapterUtil.getCursorIntValues(curson,"dtType1000");
        equipmentInfo.dtType2000=DbAdapterUtil.getCursorIntValues(curson,"dtType2000");
        equipmentInfo.dtType3000=DbAdapterUtil.getCursorIntValues(curson,"dtType3000");
        equipmentInfo.innerEquipmentId=DbAdapterUtil.getCursorStringValues(curson,"innerEquipmentId");
        equipmentInfo.orderId=DbAdapterUtil.getCursorStringValues(curson,"orderId");
        return equipmentInfo;
    }
 }
