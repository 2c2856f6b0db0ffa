/*
 * Turns user actions on devices and patrol routes into locally stored upload rows for the current
 * order, and later reconciles those rows with server replies. processBusiness dispatches on the
 * request's action id. Each save path reads fields from a request map or a JSON string and builds
 * one UploadDataInfo row per field, all sharing an order id, a logic id and a business code. It
 * removes earlier rows for the same logic, batch-inserts the new set and, only when the insert
 * reports rows, updates the matching device or patrol record. Order, plan detail and patrol
 * instance ids come from CommonPreferences, so these must be set before a save runs; the query
 * path prunes rows whose local attachment files are gone, and two reply handlers rewrite stored
 * paths or clear an order's rows.
 */
package com.jallatro.order.module.order.logic;

import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FileUtils;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.device.provider.DeviceDbAdapter;
import com.jallatro.order.module.order.action.UploadRequestSetting;
import com.jallatro.order.module.order.model.UploadDataInfo;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.patrol.provider.PatrolDbAdapter;
import com.jallatro.order.module.patrol.service.TimingTaskService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every save method follows the same contract: the response starts as failure (-1) and is switched
 * to 0 only after UploadDbAdapter.batchInsert returns a positive count, so callers can rely on the
 * result code to know whether the action was queued.
 */
public class UploadProcessor extends BaseProcessor{

    /**
     * Delegates to BaseProcessor's class-keyed getInstance and casts the result; the cast holds
     * because the class passed in is this one.
     */
    public static UploadProcessor getInstance(){
        return (UploadProcessor) getInstance(UploadProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        // Binds this processor to UploadRequestSetting, whose constants are the action ids
        // compared in processBusiness.
        return UploadRequestSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        // Action ids are tested in sequence and at most one handler runs; an id matching none of
        // them leaves the response exactly as the caller or base class set it.
        if(request.getActionId() == UploadRequestSetting.SAVE_DEVICE_BEGIN_DATA){ //设备签到操作
            saveDeviceBeginData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.SAVE_DELETE_DEVICES_DATA){ //删除设备操作
            saveDeviceDeleteData(request, response);
        }else if (request.getActionId() == UploadRequestSetting.SAVE_DEVICE_REPORT_DATA){ //设备报障操作
            saveDeviceReportData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.SAVE_PATROL_ALL_START_DATA){ //巡更开始操作
            savePatrolAllStartData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.SAVE_PATROL_SPOT_BEGIN_DATA){ //巡点开始操作
            savePatrolSpotBeginData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.SAVE_PATROL_SPOT_END_DATA){ //巡点结束操作
            savePatrolSpotEndData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.SAVE_PATROL_REPORT_DATA){ //巡更报障操作
            savePatrolReportData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.QUERY_USER_UPLOAD_DATA){ //查询用户操作过的上传数据
            queryUserUploadData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.QUERY_UPLOAD_DATA_COUNT){ //查询用户操作数据的数量
            queryUploadDataCount(request, response);
        }else if(request.getActionId() == UploadRequestSetting.SAVE_PATROL_SPOT_JUMP_DATA){//巡点开始单独操作
            savePatrolSpotJumpData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.UPLOAD_USER_SAVE_DATA){ //上传用户操作
            handleUploadUserSaveData(request, response);
        }else if(request.getActionId() == UploadRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE || request.getActionId() == UploadRequestSetting.MULTIPART_FILE_UPLOAD  //附件上传服务器
                || request.getActionId() == UploadRequestSetting.MULTIPART_AUDIO_UPLOAD){ //离线附件文件刷新上传数据
            // The three multipart actions share one handler because it decides what to rewrite
            // from the stored row's fileType, not from which action arrived.
            handleOfflineMultipartUpload(request, response);
        }
    }

    /**
     * 功能介绍：巡点开始单独记录
     */
    private void savePatrolSpotJumpData(IRequest request, IResponse response){
        // Pessimistic default: any early exit (null data, an empty required field, a zero insert
        // count) leaves this failure code and message in place.
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        if(request.getRequestData() != null){
            // Unchecked cast: request data must be a HashMap of strings, otherwise a
            // ClassCastException escapes, since this method has no try block.
            HashMap<String, String> requestDatas = (HashMap<String, String>) request.getRequestData();
            String spotInstId = requestDatas.get("spotInstId");
            String patrolInstId = requestDatas.get("patrolInstId");
            String organId = requestDatas.get("organId");
            // reason is not part of the emptiness check below, so it may be null and is stored and
            // written to the spot record as given.
            String reason = requestDatas.get("reason");
            String userId = requestDatas.get("userId");
            String orderId = CommonPreferences.getInstance().getOrderId();
            // Example: patrol "P1" and spot "S7" give "P1#S7". savePatrolReportData splits a logic
            // id on "#" and expects exactly two parts, so both ids must be free of "#".
            String logicId = patrolInstId + "#" + spotInstId; //逻辑id用巡更id# + 巡点id, 来定义想过操作的逻辑串

            if(!TextUtils.isEmpty(patrolInstId) && !TextUtils.isEmpty(spotInstId) && !TextUtils.isEmpty(organId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(orderId)){//构造正常的情况
                ArrayList<UploadDataInfo> uploadDataInfos = new ArrayList<UploadDataInfo>();
                // Each field becomes its own row; the shared order id, logic id and
                // "PATROL_SPOT_JUMP" code tie the five rows together as one action.
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_JUMP","organId", organId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_JUMP","patrolInstId", patrolInstId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_JUMP","spotInstId", spotInstId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_JUMP","userId", userId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_JUMP","reason", reason, 0));
                // Deleting by logic id before inserting keeps a single set per patrol and spot, so
                // repeating a jump replaces the earlier reason instead of queuing two sets.
                UploadDbAdapter.getInstance().deleteByLogicId(orderId, logicId, "PATROL_SPOT_JUMP"); //被添加之前,要先删除已经存在的同等逻辑数据
                int resultCode = UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                // The spot record is only touched once the rows are stored, so a spot is never
                // marked skipped locally without a queued upload behind it.
                if(resultCode > 0){
                    response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                    response.setResultCode(0);
                    //同时要修改本地数据状态
                    PatrolDbAdapter.getInstance().updateForSpotJumpStatus(spotInstId, 1, reason); //修改跳过状态
                    // Upload status 0 is written by every save path after a successful insert;
                    // handleUploadUserSaveData writes 1 for items the server reports as errors.
                    PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 0);
                }
            }
        }
    }

    /**
     * 功能介绍：设备签到保存
     */
    private void saveDeviceBeginData(IRequest request, IResponse response) {
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        if(request.getRequestData() != null){
            HashMap<String, String> requestDatas = (HashMap<String, String>) request.getRequestData();
            try {
                // The payload is a JSON string under "requestJson"; a missing key or malformed
                // JSON throws and is caught below, leaving the failure response.
                JSONObject jsonObject = new JSONObject(requestDatas.get("requestJson"));
                String equipmentDtInstId = jsonObject.optString("equipmentDtInstId");
                String code = jsonObject.optString("code");
                String organId = jsonObject.optString("organId");
                // The plan detail id comes from preferences rather than the request, and an empty
                // value aborts the save just like a missing field.
                String planDetailId = CommonPreferences.getInstance().getPlanDetailId();
                String orderId = CommonPreferences.getInstance().getOrderId();

                if(!TextUtils.isEmpty(equipmentDtInstId) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(organId) && !TextUtils.isEmpty(planDetailId) && !TextUtils.isEmpty(orderId)){//构造正常的情况
                    // One timestamp feeds both the stored serverTime, in whole seconds, and the
                    // device's formatted check time, so the two agree. Example: 12345678 ms is
                    // stored as "12345".
                    long currentTime = System.currentTimeMillis();
                    ArrayList<UploadDataInfo> uploadDataInfos = new ArrayList<UploadDataInfo>();
                    // The equipment instance id itself serves as the logic id, giving at most one
                    // pending check-in set per device within an order.
                    uploadDataInfos.add(new UploadDataInfo(orderId, equipmentDtInstId, "DEVICE_BEGIN","equipmentDtInstId", equipmentDtInstId, 0));
                    uploadDataInfos.add(new UploadDataInfo(orderId, equipmentDtInstId, "DEVICE_BEGIN","code", code, 0));
                    uploadDataInfos.add(new UploadDataInfo(orderId, equipmentDtInstId, "DEVICE_BEGIN","organId", organId, 0));
                    uploadDataInfos.add(new UploadDataInfo(orderId, equipmentDtInstId, "DEVICE_BEGIN","serverTime", Long.toString(currentTime / 1000) , 0));
                    UploadDbAdapter.getInstance().deleteByLogicId(orderId, equipmentDtInstId, "DEVICE_BEGIN"); //被添加之前,要先删除已经存在的同等逻辑数据
                    int resultCode = UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                    if(resultCode > 0){
                        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                        response.setResultCode(0);
                        //同时要修改本地数据状态
                        DeviceDbAdapter.getInstance().updateCheckTime(planDetailId, equipmentDtInstId, TimeUtil.formatTimeNoYearNoSecond(currentTime));
                        DeviceDbAdapter.getInstance().updateUploadStatus2(planDetailId, equipmentDtInstId, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能介绍：处理删除设备操作
     */
    private void saveDeviceDeleteData(IRequest request, IResponse response) {
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        if(request.getRequestData() != null){
            HashMap<String, String> requestDatas = (HashMap<String, String>) request.getRequestData();
            try {
                JSONObject jsonObject = new JSONObject(requestDatas.get("requestJson"));
                // This field may hold several ids separated by commas, e.g. "A,B", and the whole
                // string is used for bulk operations.
                String ids = jsonObject.optString("equipmentDtInstId");
                String planDetailId = jsonObject.optString("planDetailId");

                String orderId = CommonPreferences.getInstance().getOrderId();
                if(!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(planDetailId) && !TextUtils.isEmpty(orderId)){//构造正常的情况
                    // Pending rows for every listed id are cleared first, since earlier check-ins
                    // or reports for a device being deleted are replaced by the delete marker.
                    UploadDbAdapter.getInstance().deleteByLogicIds(orderId, ids);
                    //删除具体的一个设备的上传数据操作
                    String[] idArray = ids.split(",");
                    if(idArray != null && idArray.length > 0){
                        // Insert counts are summed over all ids, so the action counts as saved if
                        // any id's rows were stored. Example: A stores 2 rows, B stores 0, total 2
                        // > 0, success.
                        int resultCode = 0;
                        for(int i = 0; i < idArray.length; i++){
                            String itemId = idArray[i];
                            ArrayList<UploadDataInfo> uploadDataInfos = new ArrayList<UploadDataInfo>();
                            // The business code is spelled "DELETE_DEIVCES";
                            // handleUploadUserSaveData matches the same spelling, so both must
                            // change together.
                            uploadDataInfos.add(new UploadDataInfo(orderId, itemId, "DELETE_DEIVCES","code", "delEquipmentDtInstById", 0));
                            uploadDataInfos.add(new UploadDataInfo(orderId, itemId, "DELETE_DEIVCES","equipmentDtInstId", itemId, 0));
                            resultCode = resultCode + UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                        }
                        if(resultCode > 0){
                            response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                            response.setResultCode(0);
                            // Local device entries for all listed ids are removed from the plan
                            // only after the delete markers are queued.
                            DeviceDbAdapter.getInstance().deleteForPlanOfDevice(planDetailId, ids);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 功能介绍：上报设备保险操作
     */
    private void saveDeviceReportData(IRequest request, IResponse response) {
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        if(request.getRequestData() != null){
            // The caller supplies the finished rows; unlike savePatrolReportData, the type of the
            // request data is not checked before the cast.
            ArrayList<UploadDataInfo> uploadDataInfos = (ArrayList<UploadDataInfo>) request.getRequestData();
            if(uploadDataInfos != null && uploadDataInfos.size() > 0){//构造正常的情况
                // The first row stands in for the whole set: it is passed to deleteOne and its
                // logicId selects the device to update, so all rows are expected to share that
                // logic id.
                UploadDataInfo oldUploadDataInfo = uploadDataInfos.get(0);
                UploadDbAdapter.getInstance().deleteOne(oldUploadDataInfo); //被添加之前,先删除已经存在的同等数据

                //保存数据
                int resultCode = UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                if(resultCode > 0){
                    response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                    response.setResultCode(0);
                    // Deal time is written as a millisecond string, whereas the check-in path
                    // stores seconds and a formatted time.
                    DeviceDbAdapter.getInstance().updateDealTime(CommonPreferences.getInstance().getPlanDetailId(), oldUploadDataInfo.logicId, Long.toString(System.currentTimeMillis()));
                    DeviceDbAdapter.getInstance().updateUploadStatus2(CommonPreferences.getInstance().getPlanDetailId(), oldUploadDataInfo.logicId, 0);
                }
            }
        }
    }

    /**
     * 功能介绍：巡更开始操作
     */
    private void savePatrolAllStartData(IRequest request, IResponse response) {
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        if(request.getRequestData() != null && (request.getRequestData() instanceof HashMap)){
            HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
            String patrolInstId = requestData.get("patrolInstId");
            String organId = requestData.get("organId");
            if(!TextUtils.isEmpty(patrolInstId) && !TextUtils.isEmpty(organId)){//构造正常的情况
                // Seconds since the epoch; the same value goes into the stored serverTime row and
                // the patrol detail record.
                long currentTime = System.currentTimeMillis() / 1000;
                ArrayList<UploadDataInfo> uploadDataInfos = new ArrayList<UploadDataInfo>();
                String orderId = CommonPreferences.getInstance().getOrderId();
                uploadDataInfos.add(new UploadDataInfo(orderId, patrolInstId, "PATROL_ALL_START","organId", organId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, patrolInstId, "PATROL_ALL_START","patrolInstId", patrolInstId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, patrolInstId, "PATROL_ALL_START","operType", "PATROL_BEGIN", 0));
                // The user id comes from UserInfoPreferences, not from the request map.
                uploadDataInfos.add(new UploadDataInfo(orderId, patrolInstId, "PATROL_ALL_START","userId", UserInfoPreferences.getInstance().getUserId(), 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, patrolInstId, "PATROL_ALL_START","serverTime", Long.toString(currentTime), 0));
                //被添加之前,先删除已经存在的同等逻辑数据
                UploadDbAdapter.getInstance().deleteOne(uploadDataInfos.get(0));
                //保存数据
                int resultCode = UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                if(resultCode > 0){
                    response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                    response.setResultCode(0);
                    //同时要修改本地数据状态
                    PatrolDbAdapter.getInstance().updateForDetailServerTime(patrolInstId, currentTime);
                    PatrolDbAdapter.getInstance().updateForDetailUploadStatus(patrolInstId, 0);
                    //添加定时器操作
                    TimingTaskService.addTask(patrolInstId);
                }
            }
        }
    }

    /**
     * 功能介绍：巡点开始操作
     */
    private void savePatrolSpotBeginData(IRequest request, IResponse response) {
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        if(request.getRequestData() != null && (request.getRequestData() instanceof HashMap)){
            HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
            String organId = requestData.get("organId");
            String spotInstId = requestData.get("spotInstId");

            String orderId = CommonPreferences.getInstance().getOrderId();
            // The patrol id comes from preferences, so the logic id ties the spot to whichever
            // patrol is currently stored there, not to anything in the request.
            String patrolInstId = CommonPreferences.getInstance().getPatrolInstId();
            String photoPath = requestData.get("photoPath");
            // The client's "localCurrentTime" is stored under the key serverTime; here it is a
            // required field.
            String serverTime = requestData.get("localCurrentTime");
            if(!TextUtils.isEmpty(organId) && !TextUtils.isEmpty(spotInstId) && !TextUtils.isEmpty(patrolInstId) && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(serverTime)){//构造正常的情况
                String logicId = patrolInstId + "#" + spotInstId; //逻辑id用巡更id# + 巡点id, 来定义想过操作的逻辑串
                ArrayList<UploadDataInfo> uploadDataInfos = new ArrayList<UploadDataInfo>();
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_BEGIN","organId", organId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_BEGIN","spotInstId", spotInstId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_BEGIN","operType", "SPOT_BEGIN", 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_BEGIN","userId", UserInfoPreferences.getInstance().getUserId(), 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_BEGIN","serverTime", serverTime, 0));
                // The photo is optional. Local and non-local paths produce rows that differ only
                // in their second-to-last argument, 0 for a local file and 1 otherwise.
                if(!TextUtils.isEmpty(photoPath)){
                    if(FileUtils.isLocalFile(photoPath)){
                        uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_BEGIN","photoPath", photoPath, 1, 0, null));
                    }else{
                        uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_BEGIN","photoPath", photoPath, 1, 1, null));
                    }
                }
                //被添加之前,先删除已经存在的同等逻辑数据
                UploadDbAdapter.getInstance().deleteOne(uploadDataInfos.get(0));
                //保存数据
                int resultCode = UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                if(resultCode > 0){
                    response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                    response.setResultCode(0);
                    //同时要修改本地数据状态
                    PatrolDbAdapter.getInstance().updateForSpotCheckStatus(spotInstId, 1, TimeUtil.getCurrentDateYmdhm(), "", photoPath);
                    PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 0);
                }
            }
        }
    }

    /**
     * 功能介绍：巡点结束操作
     */
    private void savePatrolSpotEndData(IRequest request, IResponse response) {
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        if(request.getRequestData() != null && (request.getRequestData() instanceof HashMap)){
            HashMap<String, String> requestData = (HashMap<String, String>) request.getRequestData();
            String organId = requestData.get("organId");
            String orderId = CommonPreferences.getInstance().getOrderId();
            String patrolInstId = CommonPreferences.getInstance().getPatrolInstId();
            String spotInstId = requestData.get("spotInstId");
            // Unlike the begin path, serverTime is not part of the emptiness check, so it may be
            // null when stored.
            String serverTime = requestData.get("localCurrentTime");
            if(!TextUtils.isEmpty(organId) && !TextUtils.isEmpty(spotInstId) && !TextUtils.isEmpty(patrolInstId) && !TextUtils.isEmpty(orderId)){//构造正常的情况
                ArrayList<UploadDataInfo> uploadDataInfos = new ArrayList<UploadDataInfo>();
                String logicId = patrolInstId + "#" + spotInstId; //逻辑id用巡更id# + 巡点id, 来定义想过操作的逻辑串
                //封装数据
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_END","organId", organId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_END","spotInstId", spotInstId, 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_END","operType", "SPOT_END", 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_END","userId", UserInfoPreferences.getInstance().getUserId(), 0));
                uploadDataInfos.add(new UploadDataInfo(orderId, logicId, "PATROL_SPOT_END","serverTime", serverTime, 0));
                //被添加之前,先删除已经存在的同等逻辑数据
                UploadDbAdapter.getInstance().deleteOne(uploadDataInfos.get(0));
                //保存数据
                int resultCode = UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                if(resultCode > 0){
                    response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                    response.setResultCode(0);
                    //同时要修改本地数据状态
                    PatrolDbAdapter.getInstance().updateForSpotCheckStatus(spotInstId, 1, "", TimeUtil.getCurrentDateYmdhm(), "");
                    PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 0);
                }
            }
        }
    }

    /**
     * 功能介绍：巡更报障处理
     */
    private void savePatrolReportData(IRequest request, IResponse response) {
        response.setResultCode(-1);
        response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.upload_fail_please_reply));
        // Request data must be an ArrayList of prepared rows; the instanceof check sends any other
        // type to the failure response.
        if(request.getRequestData() != null && (request.getRequestData() instanceof ArrayList)){
            ArrayList<UploadDataInfo> uploadDataInfos = (ArrayList<UploadDataInfo>) request.getRequestData();
            if(uploadDataInfos != null && uploadDataInfos.size() > 0){//构造正常的情况
                UploadDataInfo oldUploadDataInfo = uploadDataInfos.get(0);
                UploadDbAdapter.getInstance().deleteOne(oldUploadDataInfo); //被添加之前,先删除已经存在的同等数据
                //保存数据
                int resultCode = UploadDbAdapter.getInstance().batchInsert(uploadDataInfos);
                if(resultCode > 0){
                    response.setResultDesc(FrameworkInitializer.getContext().getResources().getString(R.string.save_for_upload_fail));
                    response.setResultCode(0);
                    //同时要修改本地数据状态
                    if(!TextUtils.isEmpty(oldUploadDataInfo.logicId)){
                        // Example: "P1#S7" splits into "P1" and "S7", and spot "S7" gets upload
                        // status 0. A logic id without exactly one "#" skips the spot update while
                        // the response still reports success.
                        String[] splitArray = oldUploadDataInfo.logicId.split("#");
                        if(splitArray != null && splitArray.length == 2){
                            PatrolDbAdapter.getInstance().updateForSpotUploadStatus(splitArray[1], 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 功能介绍：查询用户所有没有上传的数据
     */
    private void queryUserUploadData(IRequest request, IResponse response) {
        // The result code is 0 from the start, so an empty order id or an order with no rows still
        // succeeds but carries no result data.
        response.setResultCode(0);
        if(request.getRequestData() != null){
            // Request data must be the order id string; other types throw ClassCastException.
            String orderId = (String) request.getRequestData();
            if(!TextUtils.isEmpty(orderId)){
                List<UploadDataInfo> uploadDataInfos = UploadDbAdapter.getInstance().queryAllByOrder(orderId);
                if(uploadDataInfos != null && uploadDataInfos.size() > 0){//有用户需要上传的情况
                    for(UploadDataInfo item: uploadDataInfos){
                        //1、对于错误数据，要特殊处理， 错误数据已经是无效了的，只处理status不为1的数据
                        if(1 != item.status && !TextUtils.isEmpty(item.value)){
                            // Rows of fileType 0 are left unchanged.
                            if(0 == item.fileType){//只针对文件上传进行处理

                            }else if(1 == item.fileType){//图片上传
                                // Without a parentKey, the value is a single file path; a missing,
                                // unreadable or zero-length file causes its row to be removed.
                                if(TextUtils.isEmpty(item.parentKey)){//普通的单个图片文件上传
                                    File file = new File(item.value);
                                    if(!file.canRead() || !file.exists() || 0 == file.length()){//不存在、不可读或者大小为零
                                        UploadDbAdapter.getInstance().deleteOneKey(item); //文件已经不存在了，那么需要删除对应的上传数据
                                    }
                                }else{//图片组返回的是字符串数组
                                    try {
                                        // With a parentKey, the value is a JSON array of paths.
                                        // Readable local files and all non-local entries are kept,
                                        // and the non-local ones are counted.
                                        JSONArray jsonArray = new JSONArray(item.value);
                                        JSONArray newArray = new JSONArray();
                                        int remoteLen = 0;
                                        for(int i = 0; i < jsonArray.length(); i++){
                                            String pathItem = jsonArray.optString(i);
                                            if(FileUtils.isLocalFile(pathItem)){
                                                File file = new File(pathItem);
                                                if(file.canRead() && file.exists() && 0 != file.length()){
                                                    newArray.put(pathItem);
                                                }
                                            }else{
                                                remoteLen ++;
                                                newArray.put(pathItem);
                                            }
                                        }
                                        // If nothing survives, the row is removed; otherwise the
                                        // trimmed array is written back.
                                        if(newArray.length() == 0){//数据为空的情况只有一种，就是所有的图片都被删除了,已经没有可用的数据了
                                            UploadDbAdapter.getInstance().deleteOneKey(item);
                                        }else{//只是部分图片被删除了
                                            item.value = newArray.toString();
                                            // Example: one remote entry and one readable local
                                            // file give length 2 and remoteLen 1, so status 0; if
                                            // only the remote entry survives, both counts are 1
                                            // and status becomes 1.
                                            item.status = (remoteLen == newArray.length()) ? 1 : 0;
                                            UploadDbAdapter.getInstance().updateForStatus(item);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else if(2 == item.fileType){//音频文件
                                //判断文件是否已经被删除了
                                File file = new File(item.value);
                                // Audio: a local file that is missing, unreadable or empty drops
                                // the row; a non-local value is marked status 1 and saved.
                                if(FileUtils.isLocalFile(item.value)){
                                    if(!file.canRead() || !file.exists() || 0 == file.length()){//不存在、不可读或者大小为零
                                        UploadDbAdapter.getInstance().deleteOneKey(item); //文件已经不存在了，那么需要删除对应的上传数据
                                    }
                                }else{
                                    item.status = 1;
                                    UploadDbAdapter.getInstance().updateForStatus(item);
                                }

                            }else if(3 == item.fileType){//报障之类的文件上传处理
                                try {
                                    // fileType 3 values are JSON arrays of objects, each with a
                                    // "filePath" that is filtered by the same local and remote
                                    // rules as the image groups.
                                    JSONArray jsonArray = new JSONArray(item.value);
                                    JSONArray newArray = new JSONArray();
                                    int remoteLen = 0;
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject objectItem = jsonArray.optJSONObject(i);
                                        String pathItem = objectItem.optString("filePath");
                                        if(FileUtils.isLocalFile(pathItem)){
                                            File file = new File(pathItem);
                                            if(file.canRead() && file.exists() && 0 != file.length()){
                                                newArray.put(objectItem);
                                            }
                                        }else{
                                            remoteLen ++;
                                            newArray.put(objectItem);
                                        }
                                    }
                                    if(newArray.length() == 0){//数据为空的情况只有一种，就是所有的图片都被删除了,已经没有可用的数据了
                                        // If every file is gone the row is removed with deleteOne;
                                        // otherwise the status is set from the remote count as in
                                        // the image branch.
                                        UploadDbAdapter.getInstance().deleteOne(item);
                                    }else{//只是部分文件被删除了
                                        item.value = newArray.toString();
                                        item.status = (remoteLen == newArray.length()) ? 1 : 0;
                                        UploadDbAdapter.getInstance().updateForStatus(item);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The order is queried again after pruning, so the caller receives the rows as
                    // they stand after deletions and status updates.
                    response.setResultData(UploadDbAdapter.getInstance().queryAllByOrder(orderId));
                }
            }
        }
    }

    /**
     * 功能介绍：查询工单上传的数量
     */
    private void queryUploadDataCount(IRequest request, IResponse response) {
        response.setResultCode(0);
        // The count defaults to 0, so null or empty request data reports zero rows.
        response.setResultData(0);
        if(request.getRequestData() != null){
            String orderId = (String) request.getRequestData();
            if(!TextUtils.isEmpty(orderId)){
                response.setResultData(UploadDbAdapter.getInstance().queryCountByOrder(orderId));
            }
        }
    }

    /**
     * 功能介绍：离线图片上传到服务器返回的处理，应该更新到离线上传数据方面去
     */
    private void handleOfflineMultipartUpload(IRequest request, IResponse response) {
        // Runs on the upload reply: only a success code with a raw JSON body is processed, and its
        // "data" array must hold at least one returned entry.
        if(response.getResultCode() == 0 && response.getNetOriginalData() != null){
            JSONObject jsonObject = (JSONObject) response.getNetOriginalData();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if(jsonArray != null && jsonArray.length() > 0){
                // The other data carries the row id of the upload row this file belongs to; the
                // row is re-read by that id before being changed.
                String id = (String) request.getOtherData();
                if(!TextUtils.isEmpty(id)){
                    UploadDataInfo updateInfo = UploadDbAdapter.getInstance().queryOneByRowId(id);
                    if(updateInfo != null){
                        if(1 == updateInfo.fileType){//字符串需要更新到离线中去
                            if(TextUtils.isEmpty(updateInfo.parentKey)){
                                // A single image takes the first returned entry and status 1.
                                updateInfo.value = jsonArray.optString(0);
                                updateInfo.status = 1;
                            }else{
                                try {
                                    JSONArray oldArray = new JSONArray(updateInfo.value);
                                    JSONArray newArray = new JSONArray();
                                    // For an image group, all local entries are dropped and
                                    // non-local ones kept, then every returned entry is appended.
                                    // Example: [remote r1, local a, local b] with reply [r2, r3]
                                    // becomes [r1, r2, r3], status 1.
                                    for(int i = 0; i < oldArray.length(); i++){
                                        String item = oldArray.optString(i);
                                        if(!FileUtils.isLocalFile(item)){
                                            newArray.put(item);
                                        }
                                    }

                                    for(int i = 0; i < jsonArray.length(); i++){
                                        newArray.put(jsonArray.optString(i));
                                    }

                                    updateInfo.value = newArray.toString();
                                    updateInfo.status = 1;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if(2 == updateInfo.fileType){//音频文件处理
                            // Audio also takes the first returned entry and status 1.
                            updateInfo.value = jsonArray.optString(0);
                            updateInfo.status = 1;
                        }else if(3 == updateInfo.fileType){//需要处理远程上传文件地址，一个object对象
                            try {
                                JSONArray remoteArray = new JSONArray(updateInfo.value);
                                // Only the first local filePath is replaced, by the first returned
                                // entry. Status becomes 1 only when that entry is the last in the
                                // array.
                                for(int i = 0; i < remoteArray.length(); i++){
                                    JSONObject objectItem = remoteArray.optJSONObject(i);
                                    String pathItem = objectItem.optString("filePath");
                                    if(FileUtils.isLocalFile(pathItem)){
                                        objectItem.put("filePath", jsonArray.optString(0));
                                        // Example: [remote, local, local] replaces index 1, status
                                        // 0; a second reply replaces index 2, status 1. If no
                                        // local entry is found, status is left unchanged.
                                        updateInfo.status = (i == remoteArray.length() - 1)?1:0;
                                        break;
                                    }
                                }
                                updateInfo.value = remoteArray.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The row is written back by row id and also returned as result data, so
                        // the caller can see the new value and status.
                        UploadDbAdapter.getInstance().updateForStatusByRowId(updateInfo);
                        response.setResultData(updateInfo);
                    }
                }
            }
        }
    }

    /**
     * 功能介绍：上传用户保存数据返回的处理
     */
    private void handleUploadUserSaveData(IRequest request, IResponse response) {
        // Request data must be a map carrying "orderId"; it is read before the result code is
        // checked, so it is required on both the success and failure paths.
        HashMap<String, String> requestDatas = (HashMap<String, String>) request.getRequestData();
        String orderId = requestDatas.get("orderId");
        if(response.getResultCode() == 0){
            // On success, every stored row for the order is removed.
            UploadDbAdapter.getInstance().deleteAll(orderId);
        }else if(999 == response.getResultCode()){//上保存失败
            // On code 999, the order's rows are also removed, and the error entries below only set
            // flags and build a message.
            UploadDbAdapter.getInstance().deleteAll(orderId);
            // The raw reply must be a JSONObject; its "data" object may carry an "errorData" array
            // describing each failed item.
            JSONObject jsonObject = (JSONObject) response.getNetOriginalData();
            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null){
                JSONArray errorDatas = data.optJSONArray("errorData");
                if(errorDatas != null && errorDatas.length() > 0){
                    StringBuilder updateDesc = new StringBuilder();
                    for(int i = 0; i < errorDatas.length(); i++){
                        JSONObject errorItem = errorDatas.optJSONObject(i);
                        // Each entry gets a running number, e.g. "1." then "2.", even when the
                        // entry is not an object. Such entries add no text and no line break.
                        updateDesc.append(i + 1).append(".");
                        if(errorItem != null){
                            String businessCode = errorItem.optString("businessCode");
                            if(businessCode.equals("PATROL_ALL_START")){ //巡更开始
                                String patrollId = errorItem.optString("errorId");
                                PatrolDbAdapter.getInstance().updateForDetailUploadStatus(patrollId, 1);
                                updateDesc.append("[巡更开始]");
                            }else if(businessCode.equals("PATROL_SPOT_BEGIN") || businessCode.equals("PATROL_SPOT_END")){//巡点开始和结束
                                String itemName = errorItem.optString("spotName");
                                // For spot begin and end, the spot id comes from "errorId", while
                                // the report branches read "spotInstId".
                                String spotInstId = errorItem.optString("errorId"); //上传的时候，是要把巡点id当做errorId上传过去的
                                PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 1);
                                updateDesc.append(itemName).append("  ");
                                if(businessCode.equals("PATROL_SPOT_BEGIN")){ updateDesc.append("[签到]"); }else { updateDesc.append("[结束]");}
                            }else if(businessCode.equals("PATROL_REPORT")){//巡检报障
                                String itemName = errorItem.optString("spotName");
                                String spotInstId = errorItem.optString("spotInstId");
                                errorItem.optString("spotDetailId");
                                PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 1);
                                updateDesc.append(itemName).append("  ").append("[报障]");
                            }else if(businessCode.equals("DELETE_DEIVCES")){//删除设备
                                String itemName = errorItem.optString("equipmentName");
                                updateDesc.append(itemName).append("  ").append("[删除]");
                            }else if(businessCode.equals("DEVICE_BEGIN")){ //设备签到
                                String itemName = errorItem.optString("equipmentName");
                                String equipmentInstId = errorItem.optString("errorId");
                                // Device flags are set with updateUploadStatus keyed by order id,
                                // while the save paths use updateUploadStatus2 keyed by plan
                                // detail id.
                                DeviceDbAdapter.getInstance().updateUploadStatus(orderId, equipmentInstId, 1);
                                updateDesc.append(itemName).append("  ").append("[签到]");
                            }else if(businessCode.equals("DEVICE_REPORT")){//设备报障
                                String itemName = errorItem.optString("equipmentName");
                                String equipmentInstId = errorItem.optString("errorId");
                                DeviceDbAdapter.getInstance().updateUploadStatus(orderId, equipmentInstId, 1);
                                updateDesc.append(itemName).append("  ").append("[报障]");
                            }else if(businessCode.equals("PATROL_SPOT_PRBLEM")){//巡检报障，上传巡点的地方
                                String itemName = errorItem.optString("spotName");
                                String spotInstId = errorItem.optString("spotInstId");
                                PatrolDbAdapter.getInstance().updateForSpotUploadStatus(spotInstId, 1);
                                updateDesc.append(itemName).append("  ").append("[报障]");
                            }
                            if(i < errorDatas.length() - 1){
                                // Line breaks go only between object entries, so the message has
                                // no trailing break. Example: two spot-begin errors give "1.Gate
                                // [签到]\r\n2.Hall  [签到]".
                                updateDesc.append("\r\n");
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(updateDesc.toString())){
                        // The numbered message becomes the result data for the caller to show;
                        // when it is not set, the response carries whatever result data it already
                        // held.
                        response.setResultData(updateDesc.toString());
                    }
                }
            }
        }
    }
}
