/*
 * Uploads locally stored service-report data for a queue of one or more orders, handling one order
 * at a time through a chain of asynchronous callbacks. The static launchers put option flags and
 * an order or order list into an intent. Once storage permission is granted, initDatas builds
 * mUploadOrderList, and queryOrderUploadData takes the head order and asks the local processor for
 * its rows. submitOfflineDataToServer sends at most one request per call: either the next pending
 * local file, whose success updates the row and calls it again, or the final grouped form data.
 * Every outcome moves on to the next order, and an empty queue ends in finishUpload with a result
 * flag.
 */
package com.jallatro.order.module.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.FileUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.UploadRequestSetting;
import com.jallatro.order.module.order.logic.UploadProcessor;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.UploadDataInfo;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.order.view.dialog.FailUploadDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 上传用户填写的服务报告数据
 * */

public class UploadDataActivity extends BaseActivity {
    /**
     * Default request code, used by every launcher except the overload that takes an explicit
     * requestCode.
     */
    public static final int UPLOAD_DATA_REQ_CODE = 1;
    /**
     * Result extra holding the finishUpload flag: 1 after the last form upload succeeds, 0 when
     * there is nothing to upload, -1 for denial or upload errors, -2 after a processor failure
     * callback.
     */
    public static final String RESULT_FLAG = "result_flag";
    public static final String NEED_LOADING = "need_loading";
    public static final String NEED_ERROR_TIP = "need_error_tip";
    public static final String NEED_GO_ON = "need_go_on";
    public static final String RESULT_GO_ON = "result_go_on";
    public static final String IS_BATCH="is_batch";
    public static final String UPLOAD_ORDERS="upload_orders";

    /**
     * The three defaults match the defaults used when reading the same keys from the bundle in
     * initDatas.
     */
    private boolean mNeedLoading= true;
    private boolean mNeedErrorTip = false;
    private boolean mNeedGoOn= true;
    private OrderInfoV2 mCurOrderInfoV2;
    /**
     * Rows for the current order from QUERY_USER_UPLOAD_DATA. File-upload results change their
     * status and value in place.
     */
    private ArrayList<UploadDataInfo> mOrderUploadData;
    /**
     * The queue is consumed from the front by queryOrderUploadData. Orders already handled are not
     * kept.
     */
    private ArrayList<OrderInfoV2> mUploadOrderList;//待上传的所有数据
    /**
     * In batch mode communityId comes from each order's organId; otherwise it comes from
     * CommonPreferences.
     */
    private boolean isBatch = false;//true：批量，false：单个

    /**
     * A null uploadData starts nothing. An OrderInfoV2 starts single mode and an ArrayList starts
     * batch mode. Any other type starts the activity without UPLOAD_ORDERS, so onGranted finishes
     * at once with flag 0.
     */
    public static void goIntoUploadDataActivity(Activity act,boolean needLoading,boolean needErrorTip,boolean needGoON, Object uploadData){

        if(uploadData != null){
            Intent in = new Intent(act, UploadDataActivity.class);
            in.putExtra(NEED_LOADING, needLoading);
            in.putExtra(NEED_ERROR_TIP,needErrorTip);
            in.putExtra(NEED_GO_ON, needGoON);

            if(uploadData instanceof OrderInfoV2){
                in.putExtra(UPLOAD_ORDERS, (OrderInfoV2)uploadData);
            }else if(uploadData instanceof ArrayList){
                // The list is passed as a parcelable list, so its elements must be Parcelable.
                in.putParcelableArrayListExtra(UPLOAD_ORDERS, (ArrayList)uploadData);
                in.putExtra(IS_BATCH, true);
            }
            act.startActivityForResult(in, UPLOAD_DATA_REQ_CODE);
        }
    }
    //单个工单上报
    public static void goIntoUploadDataActivity(Activity act, boolean needLoading, boolean needErrorTip, boolean needGoON,
                                                String orderId, int categoryId, int requestCode){
        // Only the ID and category are set. organId stays unset, which matters only in batch mode,
        // so this single-order path takes communityId from preferences.
        OrderInfoV2 info = new OrderInfoV2();
        info.serviceOrderId = orderId;
        info.categoryId = categoryId;
        Intent in = new Intent(act, UploadDataActivity.class);
        in.putExtra(NEED_LOADING, needLoading);
        in.putExtra(NEED_ERROR_TIP,needErrorTip);
        in.putExtra(NEED_GO_ON, needGoON);
        in.putExtra(UPLOAD_ORDERS, info);
        act.startActivityForResult(in, requestCode);
    }
    public static void goIntoUploadDataActivity(Activity act, boolean needLoading, boolean needErrorTip, boolean needGoON,
                                                String orderId, int categoryId){
        goIntoUploadDataActivity(act, needLoading, needErrorTip, needGoON,orderId,categoryId,UPLOAD_DATA_REQ_CODE);
    }
    //上报所有待上传工单
    public static void goIntoUploadDataActivity(Activity act,boolean needLoading,boolean needErrorTip,boolean needGoON){
        Intent in = new Intent(act, UploadDataActivity.class);
        in.putExtra(NEED_LOADING, needLoading);
        in.putExtra(NEED_ERROR_TIP,needErrorTip);
        in.putExtra(NEED_GO_ON, needGoON);
        // The pending orders are read from the database when the activity is launched. The cast
        // requires the query to return an ArrayList.
        in.putParcelableArrayListExtra(UPLOAD_ORDERS, (ArrayList<OrderInfoV2>) UploadDbAdapter.getInstance().queryAllNeedUploadOrder());
        in.putExtra(IS_BATCH, true);
        act.startActivityForResult(in, UPLOAD_DATA_REQ_CODE);
    }

    @Override
    protected int getSystemBarColor() {
        return 0;
    }

    @Override
    protected void requestedOrientation() {
    }

    /**
     * No layout ID is supplied. The only visible UI is the loading dialog when mNeedLoading is
     * set.
     */
    @Override
    protected int bindLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
        // All setup runs only after storage permission is granted. Denial ends the activity with
        // flag -1.
        PermissionUtils.permission(PermissionCode.Group.STORAGE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                Bundle bundle = getIntent().getExtras();
                if(bundle != null&&bundle.containsKey(UPLOAD_ORDERS)){
                    // IS_BATCH decides whether UPLOAD_ORDERS is read as a parcelable list or as a
                    // single parcelable order.
                    isBatch = bundle.getBoolean(IS_BATCH,false);
                    Object object;
                    if(isBatch){
                        object = bundle.getParcelableArrayList(UPLOAD_ORDERS);
                    }else{
                        object = bundle.getParcelable(UPLOAD_ORDERS);
                    }
                    if(object == null){
                        finishUpload(0);
                        return;
                    }else if(object instanceof ArrayList){//是一个集合
                        mUploadOrderList = (ArrayList) object;
                    }else if(object instanceof OrderInfoV2){
                        mUploadOrderList = new ArrayList<OrderInfoV2>();
                        mUploadOrderList.add((OrderInfoV2)object);
                    }
                    mNeedLoading = bundle.getBoolean(NEED_LOADING, true);
                    mNeedErrorTip = bundle.getBoolean(NEED_ERROR_TIP, false);
                    mNeedGoOn = bundle.getBoolean(NEED_GO_ON, true);
                    if (mNeedLoading) {
                        createLoadingDialog(false, R.string.uploading_offline_data);
                        showLoadingDialog();
                    }
                    // Null entries are dropped so the queue never hands out a null order; for
                    // example, [A, null, B] becomes [A, B].
                    if(mUploadOrderList != null) {//移除空元素
                        mUploadOrderList.removeAll(Collections.singleton(null));
                    }
                    // An empty queue ends with flag 0. Otherwise the rest of the work happens in
                    // the processor callbacks.
                    if(!queryOrderUploadData()){
                        finishUpload(0);
                        return;
                    }
                }else{
                    finishUpload(0);
                }
            }

            @Override
            public void onDenied() {
                finishUpload(-1);
            }
        }).request();
    }

    /**
     * Removes the head order into mCurOrderInfoV2 and starts a local query for its rows keyed by
     * serviceOrderId. It returns true only when a query was started. false means the queue is used
     * up, and every caller then calls finishUpload. When the queue is empty, mCurOrderInfoV2 keeps
     * the last order.
     */
    private boolean queryOrderUploadData() {
        boolean result = false;
        if(mUploadOrderList != null && mUploadOrderList.size() > 0) {
            mCurOrderInfoV2 = mUploadOrderList.remove(0);
            if(mCurOrderInfoV2 == null){
                result = false;
            }else{
                processLocalAction(UploadProcessor.getInstance(), UploadRequestSetting.QUERY_USER_UPLOAD_DATA, mCurOrderInfoV2.serviceOrderId);
                result = true;
            }
            return result;
        }
        return result;
    }

    /**
     * 获取工单的小区ID * 这个地方不能直接用CommonPreference中的，因为队列有可能是不同小区的
     */
    private String getOrderWithCommunityId() {
        // Returns an empty string when there is no current order.
        return mCurOrderInfoV2 != null ? mCurOrderInfoV2.organId : "";
    }
    private void submitOfflineDataToServer() {
        // Scans the rows in order and returns as soon as one file request is sent. The form
        // request further down is reached only when no row still has a local file. An empty or
        // null row list returns without sending anything.
        if(mOrderUploadData != null && mOrderUploadData.size() > 0){
            for (UploadDataInfo item : mOrderUploadData) {
                // Rows with an empty value, or with status 1 after their file has been uploaded,
                // are skipped.
                if (TextUtils.isEmpty(item.value) || 1 == item.status) {//跳过空值及已上传的数据
                    continue;
                }
                //判断是否包含图片
                if (item.fileType == 1) {
                    List<String> requestData = new ArrayList<String>();
                    boolean hasFileNeedUpload = false;
                    if(TextUtils.isEmpty(item.parentKey)){
                        hasFileNeedUpload = true;
                        requestData.add(item.value);
                    }else{
                        try {
                            JSONArray pathJson = new JSONArray(item.value);
                            for (int i = 0; i < pathJson.length(); i++) {
                                String pathStr = pathJson.optString(i);
                                if (FileUtils.isLocalFile(pathStr)) {
                                    hasFileNeedUpload = true;
                                    requestData.add(pathStr);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // If no local path was found, the loop moves on to the next row instead of
                    // returning.
                    if (hasFileNeedUpload) {
                        // The row ID goes with the request so the result can be matched back to
                        // its row in onProcessSuccessResult.
                        processNetAction(UploadProcessor.getInstance(), UploadRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE, requestData, Integer.toString(item.rowId));
                        return;
                    }

                }
                //判断是否包含语音
                else if (item.fileType == 2) {
                    // An audio row holds a single path and is uploaded only if it is a local file.
                    if (FileUtils.isLocalFile(item.value)) {
                        List<String> requestData = new ArrayList<String>();
                        requestData.add(item.value);
                        processNetAction(UploadProcessor.getInstance(), UploadRequestSetting.MULTIPART_AUDIO_UPLOAD, requestData, Integer.toString(item.rowId));
                        return;
                    }
                }
                //判断是否包含文件
                else if(item.fileType == 3){
                    // A file row holds a JSON array of objects with a filePath field. Only the
                    // first local path is sent per call, and later entries are reached only on a
                    // later call.
                    try {
                        JSONArray pathJson = new JSONArray(item.value);
                        if(pathJson.length()>0){
                            for(int i = 0; i< pathJson.length(); i++){
                                String pathStr = pathJson.optJSONObject(i).optString("filePath");
                                if(FileUtils.isLocalFile(pathStr)){
                                    List<String> requestData = new ArrayList<String>();
                                    requestData.add(pathStr);
                                    processNetAction(UploadProcessor.getInstance(), UploadRequestSetting.MULTIPART_FILE_UPLOAD, requestData, Integer.toString(item.rowId));
                                    return;
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            return;
        }

        // Every row, including empty ones, goes into the grouped JSON by getAllRequestData.
        HashMap<String, String> requestData = new HashMap<>();
        JSONArray requestArr = new JSONArray();
        try {
            getAllRequestData(requestData,mOrderUploadData, requestArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestData.put("requestJson", requestArr.toString());
        // Single mode takes the community ID stored in preferences instead of the order's own
        // organId.
        requestData.put("communityId", isBatch ? getOrderWithCommunityId(): CommonPreferences.getInstance().getOrderCommunityId());
        requestData.put("orderType", Integer.toString(mCurOrderInfoV2.categoryId));
        requestData.put("orderId", mCurOrderInfoV2 != null ? mCurOrderInfoV2.serviceOrderId : "");
        // Device time is sent in whole seconds.
        requestData.put("localCurrentTime", Long.toString(System.currentTimeMillis()/1000));

        Logger.d(UploadDataActivity.class.getName(),requestArr.toString());

        processNetAction(UploadProcessor.getInstance(), UploadRequestSetting.UPLOAD_USER_SAVE_DATA, requestData
                ,mCurOrderInfoV2.categoryId);
    }

    /**
     * Groups rows by the key logicId#type. A row without parentKey becomes a plain key/value entry
     * in its group. A row with parentKey is appended to the group's "variables" array as
     * {attrInstId, attrValue}. For example, rows (5,"A",key k,value v) and (5,"A",parent set,key
     * 9,value x) become
     * [{"businessCode":"A","data":{"k":"v","variables":[{"attrInstId":"9","attrValue":"x"}]}}].
     * Groups come out in HashMap order, not row order.
     */
    private void getAllRequestData(HashMap<String, String> requestData,ArrayList<UploadDataInfo> data, JSONArray requestArr) throws JSONException {
        Iterator<UploadDataInfo> it = data.iterator();
        //根据logicId和type分组包装
        Map<String,JSONObject> logicTypeMap = new HashMap<String, JSONObject>();
        while (it.hasNext()) {
            UploadDataInfo item = it.next();
            JSONObject logicTypeData;
            String logicTypeKey = item.logicId + "#" + item.type;
            if(!logicTypeMap.containsKey(logicTypeKey)){//不存在，创建
                logicTypeData = new JSONObject();
                logicTypeMap.put(logicTypeKey, logicTypeData);
            }else{//存在，复用
                logicTypeData = logicTypeMap.get(logicTypeKey);
            }
            if(TextUtils.isEmpty(item.parentKey)){//没有父节点就是一般项直接加进去
                logicTypeData.put(item.key, item.value);
            }
            else{//有父节点的项放入variables
                JSONArray variablesArr ;
                if(!logicTypeData.has("variables")){
                    variablesArr = new JSONArray();
                    logicTypeData.put("variables",variablesArr);
                }else{
                    variablesArr = logicTypeData.optJSONArray("variables");
                }
                JSONObject variablesItem =  new JSONObject();
                variablesItem.put("attrInstId",item.key);
                variablesItem.put("attrValue",item.value);
                variablesArr.put(variablesItem);
                logicTypeData.put("variables",variablesArr);
            }
        }
        Iterator<Map.Entry<String,JSONObject>> logicTypeIt = logicTypeMap.entrySet().iterator();
        //遍历存放到同一个数组中
        while(logicTypeIt.hasNext()){
            Map.Entry<String,JSONObject> item = logicTypeIt.next();
            String key = item.getKey();
            // Because the text is cut after the last '#', businessCode equals item.type as long as
            // the type itself contains no '#'.
            String businessCode = item.getKey().substring(key.lastIndexOf("#") + 1);
            JSONObject itemObj = new JSONObject();
            itemObj.put("businessCode",businessCode);
            // Only the DEVICE_REPORT group gets an extra "code" field.
            if("DEVICE_REPORT".equals( businessCode)){
                itemObj.put("code","saveEquipmentDtInstAttrsCache");
            }


            itemObj.put("data", item.getValue());
            requestArr.put(itemObj);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // If rows come back, uploading starts for this order. A null result skips the order and
        // moves to the next one.
        if(UploadRequestSetting.QUERY_USER_UPLOAD_DATA == request.getActionId()){
            if(response.getResultData() != null){
                mOrderUploadData = (ArrayList<UploadDataInfo>) response.getResultData();
                submitOfflineDataToServer();
            }else{
                if(!queryOrderUploadData()){
                    finishUpload(0);
                }
            }
        }
        else if(UploadRequestSetting.UPLOAD_USER_SAVE_DATA == request.getActionId()){
            dealFromResult(response);
        }
        else if (UploadRequestSetting.MULTIPART_FILE_UPLOAD == request.getActionId()
                || UploadRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE == request.getActionId()
                || UploadRequestSetting.MULTIPART_AUDIO_UPLOAD== request.getActionId()) {
            // When the result is 0 and carries data, the matching row takes the server's status
            // and value, and submitOfflineDataToServer runs again. If no row matches, or the
            // upload fails, the current order is abandoned and the next one starts. An empty queue
            // ends with -1 and an optional message.
            if(response.getResultCode() == 0){
                if(response.getResultData() != null){
                    UploadDataInfo resultData = (UploadDataInfo)response.getResultData();
                    Iterator<UploadDataInfo> iterator = mOrderUploadData.iterator();
                    while(iterator.hasNext()){
                        UploadDataInfo item = iterator.next();
                        if(item.rowId == resultData.rowId){
                            item.status = resultData.status;
                            item.value = resultData.value;
                            submitOfflineDataToServer();
                            return;
                        }
                    }
                }else{
                    // A success with no data still counts as a failure for this order. The message
                    // is replaced so the optional tip explains why.
                    response.setResultDesc("没有返回附件路径");
                }
            }

            if(!queryOrderUploadData()){
                finishUpload(-1);
                if (mNeedErrorTip) {
                    if(TextUtils.isEmpty(response.getResultDesc())){
                        show(R.string.upload_offline_data_error);
                    }else{
                        show(response.getResultDesc());
                    }
                }
            }
        }
    }

    /**
     * Code 0 moves to the next order and ends with flag 1 after the last one. Code 999 with string
     * data, when error tips are on, shows FailUploadDialog with that text. Its positive button
     * moves on, and its negative button takes no action. Any other result moves on, ending with -1
     * and an optional tip.
     */
    private void dealFromResult(IResponse response) {
        if (response.getResultCode() == 0) {
            if(!queryOrderUploadData()){
                finishUpload(1);
            }
        } else if(999 == response.getResultCode() && response.getResultData() != null && mNeedErrorTip)
        {
            String tips =  (String)response.getResultData();
            FailUploadDialog uploadDialog = new FailUploadDialog(this, new OnDailogListener() {
                @Override
                public void onPositiveButton() {
                    if(!queryOrderUploadData()){
                        finishUpload(-1);
                    }

                }
                @Override
                public void onNegativeButton() {
                }
            }, tips, false);
            uploadDialog.show();

        }
        else {
            if(!queryOrderUploadData()){
                finishUpload(-1);
                if (mNeedErrorTip) {
                    if(TextUtils.isEmpty(response.getResultDesc())){
                        show(R.string.upload_offline_data_error);
                    }else{
                        show(response.getResultDesc());
                    }
                }
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {

        // This handles a failure of any action the same way: the current order is dropped and the
        // next one is queried. When the queue is empty, the flag is -2, and the base error
        // handling runs only when error tips are on.
        if(!queryOrderUploadData()){
            finishUpload(-2);

            if (mNeedErrorTip) {
                super.onProcessFailResult(request, response);
            }
        }
    }

    /**
     * The launch intent is reused as the result, so the caller gets back its original extras plus
     * RESULT_FLAG and RESULT_GO_ON. The result code is always RESULT_OK, and the outcome is
     * carried only in the flag.
     */
    private void finishUpload(int flag){
        dismissLoadingDialog();
        Intent in = getIntent();
        in.putExtra(RESULT_FLAG, flag);
        in.putExtra(RESULT_GO_ON, mNeedGoOn);
        setResult(RESULT_OK, in);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key-down is consumed, so the activity stays open until finishUpload closes it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
