/*
 * Base activity that renders a server-defined form template into a container view and submits what
 * the user entered. Subclasses choose a layout, supply the template data and do the actual submit
 * and local save through the abstract hooks. A submit first runs hasRequestNetWork, which starts
 * at most one pending upload or device or patrol check per pass. The success callback for that
 * request feeds the result back to the matching view listener and then calls submitDataForTemplate
 * again, so the chain advances one request per round trip. When no request is left, the entered
 * data goes to requestSubmitTemplate as JSON. Listeners are looked up by request code, and they
 * are cleared when a template is rebuilt and when the activity is destroyed.
 */
package com.jallatro.order.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.base.GroupLinearLayout;
import com.framework.template.listener.TemplateListener;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.listener.oper.DeviceControlViewListener;
import com.framework.template.listener.oper.PaidServiceViewListener;
import com.framework.template.listener.oper.PhotoViewListener;
import com.framework.template.listener.oper.ResourceViewListener;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.other.MaterielItemV2;
import com.framework.template.model.other.PartsItem;
import com.framework.template.model.other.ServiceItemV2;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.score.UserScoreItem;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.AttrValueB;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueD;
import com.framework.template.model.value.AttrValueE;
import com.framework.template.model.value.AttrValueG;
import com.framework.template.model.value.AttrValueI;
import com.framework.template.model.value.AttrValueM;
import com.framework.template.model.value.AttrValueN;
import com.framework.template.model.value.AttrValueO;
import com.framework.template.model.value.AttrValueP;
import com.framework.template.theme.TemplateTheme;
import com.framework.template.util.AnalyzeTemplateUtil;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.view.JallatroAlertWithDeviceDialog;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板化视图基础类(极简版,只类似框架,所有待实现的函数请在子类中自己实现)
 *
 */
public abstract class BaseTemplateActivityV2 extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the template views. It is set from R.id.contain for the default layout, or through
     * initGroupLinearLayout for a custom one. If it is never set, template building, submit and
     * form reads do nothing or return null.
     */
    private GroupLinearLayout mContainLayout;
    protected JSONObject mRequestData;
    /**用户已填写的数据在请求失败时是否需要保存本地*/
    protected boolean mIsNeedSaveData = false;
    /**
     * Disabled while a submit chain is running. The network failure callbacks and the null-input
     * path turn it back on. Every access goes through a null check because a custom layout may not
     * have a submit button.
     */
    protected View    mSubmitBtn;

    /**是否保障保电类工单支付的货品和收费信息正确*/
    protected boolean mIsSurePayDetailRight = false;

    /**是否是收费服务协单，默认为非收费单子*/
    protected  boolean mIsPaidService = false;
    /**
     * Returns the default layout. initViews and onClick compare against this same id to know
     * whether the built-in contain, submit and LButton views exist.
     */
    @Override
    protected int bindLayoutId() {
        return R.layout.template_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The built-in ids are looked up only for the default layout. A subclass that returns
        // another layout must wire its own container and button in initSelfContainView, and
        // initGroupLinearLayout and initSubmitBtn are available for that.
        if(bindLayoutId() == R.layout.template_detail){
            mContainLayout = (GroupLinearLayout) findViewById(R.id.contain);
            mSubmitBtn = findViewById(R.id.submit);
            mSubmitBtn.setOnClickListener(this);
            findViewById(R.id.LButton).setOnClickListener(this);
        }else{
            initSelfContainView();
        }
        // Created after either branch, so later showLoadingDialog and dismissLoadingDialog calls
        // always have a dialog to work on.
        createLoadingDialog(true,R.string.loading);
    }

    /**
     * 封装一个获取模板容器的方法
     * @param containID
     * @return
     */
    protected GroupLinearLayout initGroupLinearLayout(int containID){
        // Replaces the container used by initTemplateView, submitDataForTemplate and
        // getUserFillFormData, so call it before any of them.
        mContainLayout = (GroupLinearLayout) findViewById(containID);
        return mContainLayout;
    }

    /**
     * 封装一个获取提交按钮的方法
     * @param btnID
     * @return
     */
    protected View initSubmitBtn(int btnID){
        // Registers this activity as the click handler. The base onClick only reacts to LButton,
        // so a subclass must override onClick to act on the submit button.
        mSubmitBtn = findViewById(btnID);
        mSubmitBtn.setOnClickListener(this);
        return mSubmitBtn;
    }

    /**
     * 设置提交按钮可点击状态
     * @param enable
     */
    protected void setSubmitBtnEnable(boolean enable){
        // Does nothing when no submit button has been set, so this is harmless on layouts without
        // one.
        if(null != mSubmitBtn){
            mSubmitBtn.setEnabled(enable);
        }
    }

    /**
     * 设置提交按钮可见状态
     * @param visibility
     */
    protected void setSubmitBtnVisibility(int visibility){
        if(null != mSubmitBtn){
            mSubmitBtn.setVisibility(visibility);
        }
    }

    protected View getSubmitBtn(){
        return mSubmitBtn;
    }



    protected GroupLinearLayout getContainLayout(){
        return mContainLayout;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onClick(View v) {
        // LButton is only looked up in the default layout, so the back action is limited to it.
        // Every other click is left to subclass overrides.
        if(bindLayoutId() == R.layout.template_detail && v.getId() == R.id.LButton){
            finish();
        }
    }

    public void initTemplateView(ArrayList<TemplateViewInfo> templateData, TemplateTheme theme,TemplateListener templateListener){
        // Drops the listeners registered under this activity by an earlier build first. After
        // that, findListenerByCode and hasRequestNetWork only see listeners from the views built
        // now, even when a template is rebuilt.
        ActOperViewListenerManager.removeAll(this);
        if(null != mContainLayout){
            mContainLayout.initAllView(this, templateData,theme,templateListener);
        }
    }
    /***************************************************************************************************/
	/* 使用系统默认的点击事件
	/***************************************************************************************************/

    public void initTemplateViewDefault(ArrayList<TemplateViewInfo> templateData, TemplateTheme theme){
        // Same as initTemplateView except that a null TemplateListener is passed to initAllView.
        ActOperViewListenerManager.removeAll(this);
        if(null != mContainLayout){
            mContainLayout.initAllView(this, templateData,theme,null);
        }
    }


    /**
     * Entry point for a submit, and also re-entered from every network success callback that
     * continues the chain. beforeSubmitDataForTemplate can veto the submit before anything
     * changes. A missing container ends it silently.
     */
    protected void submitDataForTemplate() {
        if(!beforeSubmitDataForTemplate()){
            return;
        }
        if (null == mContainLayout) {
            return;
        }

        // Disabled before the input is read. From here on, the button comes back only on the
        // null-input path below or in the network callbacks, and not when the final
        // requestSubmitTemplate is reached.
        setSubmitBtnEnable(false);

        // The checked read returns null when the input can't be collected. The submit then ends
        // here, and the dialog is dismissed in case an earlier round of the chain showed it.
        List<CommonInputDataInfo> userInputData = mContainLayout.getUserInputDatasByCheck();
        if(userInputData == null){
            dismissLoadingDialog();
            setSubmitBtnEnable(true);
            return;
        }

        // If a request was started, nothing is submitted now. Its success callback calls this
        // method again, and the final submit happens only on a pass where no listener starts a
        // request.
        boolean needRequestNet = hasRequestNetWork();
        if (!needRequestNet) {
            // The input list is converted to a JSON array and then cleared, so only the JSON is
            // handed to the subclass.
            JSONArray jsonArray = AnalyzeTemplateUtil.handleUserInputDataForJson(userInputData);
            userInputData.clear();
            requestSubmitTemplate(jsonArray);

        }
    }

    //判断界面上所有的请求是否要发起网络请求(这里只是部分公共的网络请求，用来判断是否需要发起公共的网络请求)
    public boolean hasRequestNetWork(){
        // Checks listeners in the order the manager returns them, and starts the first request
        // that one of them needs. Each request carries the listener's template request code, which
        // comes back as the request's other data. That is how onProcessSuccessResult finds the
        // listener again. Returns true only if a request was started.
        boolean needRequestNet = false;
        for(BaseActOperViewListener listener : ActOperViewListenerManager.getAllListener(this)){
            // A listener without template data has no request code to send, so it is skipped.
            if(listener.getTemplateData() == null){
                continue;
            }
            if("record".equals(listener.getRequestType())){//录音请求公共处理
                if(listener.shouldUploadFile()){
                    // For a record listener, its request data is sent as a single multipart file
                    // upload.
                    processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_FILE_UPLOAD, listener.getRequestData(), listener.getTemplateData().getRequestCode());
                    needRequestNet = true;
                }

            }else if("photo".equals(listener.getRequestType()) || "signature".equals(listener.getRequestType())){//照片或者签批请求公共处理
                if(listener.shouldUploadFile()){
                    @SuppressWarnings("unchecked")
                    ArrayList<String> upLoadImgPaths = (ArrayList<String>)listener.getRequestData();

                    // A null or empty path list starts no request, even when the listener asks for
                    // an upload, and the loop moves on to the next listener.
                    if(null != upLoadImgPaths && upLoadImgPaths.size() > 0){
                        // The paths are copied element by element into a new List before being
                        // sent as the image upload payload.
                        List<String>imgPaths = new ArrayList<String>();
                        for(int i=0;i<upLoadImgPaths.size();i++){
                            imgPaths.add(upLoadImgPaths.get(i));
                        }
                        processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE, imgPaths,listener.getTemplateData().getRequestCode());
                        needRequestNet = true;
                    }
                }
            }else if("file".equals(listener.getRequestType())){//文件请求公共处理
                if(listener.shouldUploadFile()){
                    // For the file type, the request data must be a single String path. A null
                    // path skips this listener.
                    String videoPath = (String)listener.getRequestData();
                    if(null == videoPath){
                        continue;
                    }
                    processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.MULTIPART_FILE_UPLOAD, videoPath,listener.getTemplateData().getRequestCode());
                    needRequestNet = true;
                }
            }else if("patrolInstId".equals(listener.getRequestType())){//巡检是否全部结束
                if(listener.shouldUploadFile()){
                    // The patrol end check sends the current community id, the patrol instance id
                    // from the listener and the logged-in user id as form fields.
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                    String patrolInstId = (String)listener.getRequestData();
                    hashMap.put("patrolInstId", patrolInstId);
                    String userId = UserInfoPreferences.getInstance().getUserId();
                    hashMap.put("userId", userId);
                    processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.CHECK_PATROL_ALL_END, hashMap,listener.getTemplateData().getRequestCode());
                    needRequestNet = true;
                }
            }else if("device_control".equals(listener.getRequestType())){//设备计划是否完成
                // device_control has two modes. An upload request asks for the plan's unfinished
                // equipment count. Otherwise, if the listener asks for it, the equipment warning
                // tips are fetched. Both send a JSON string under the single field requestJson.
                if(listener.shouldUploadFile()){
                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("code", "getEquipmentListsInfo");
                        requestJson.put("planDetailId", listener.getRequestData());
                        requestJson.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                        HashMap<String, String> requestMap = new HashMap<String, String>();
                        requestMap.put("requestJson", requestJson.toString());
                        processNetAction(DeviceProcessor.getInstance(), DeviceSetting.GET_NOT_FINISHED_NUM, requestMap,listener.getTemplateData().getRequestCode());
                        needRequestNet = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                }else{
                    // A listener whose request type is device_control is cast to
                    // DeviceControlViewListener here. Any other class registered with that type
                    // would throw a ClassCastException.
                    if(((DeviceControlViewListener)listener).shouldCheckEquipmentTips()){
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("code", "qryEquipmentDtInstTips");
                            requestJson.put("planDetailId", listener.getRequestData());
                            requestJson.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                            HashMap<String, String> requestMap = new HashMap<String, String>();
                            requestMap.put("requestJson", requestJson.toString());
                            processNetAction(DeviceProcessor.getInstance(), DeviceSetting.CHECK_EQUIPMENT_TIPS, requestMap,listener.getTemplateData().getRequestCode());
                            needRequestNet = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                }
            }
            //一次只发起一个请求，其余的在请求回调后继续判断
            if(needRequestNet){
                // Stopping at the first started request keeps needRequestNet true for the return
                // value. Requests for later listeners are started on the next pass.
                break;
            }
        }
        return needRequestNet;
    }


    //获取界面上用户填写的所有数据
    protected List<CommonInputDataInfo> getUserFillFormData(){
        // Returns null when no container is set. Callers must handle that before using the list.
        if (null == mContainLayout) {
            return null;
        }
        // Unlike the checked read used for submit, this read applies no check, so partly filled
        // forms can be collected, for example for local saving.
        List<CommonInputDataInfo> userInputData = mContainLayout.getUserInputDatasNotCheck();
        return userInputData;
    }

    @Override
    public void onDestroy() {
        // super runs first, and then the listener entries for this activity are removed.
        super.onDestroy();
        //退出时，将所有对于监听器的引用从Map中清除
        ActOperViewListenerManager.removeAll(this);
    }

    /**
     * Routes OK results from launched screens back to the view listener that started them. Any
     * result other than RESULT_OK is ignored. The request code is the listener's template request
     * code, except for code 2.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        //当为true的时候，表明是成功返回
        if(resultCode == RESULT_OK){
            //确认支付明细无误后重新提交
            if(requestCode == 2){
                // Code 2 is the pay-detail confirmation. The flag is set first so that the
                // resubmit that follows sees the details as confirmed.
                mIsSurePayDetailRight = true;
                submitDataForTemplate();
            }else{
                // No matching listener, for example after a rebuild or removal, means the result
                // is dropped.
                BaseActOperViewListener listener = ActOperViewListenerManager.findListenerByCode(this, requestCode);
                if(listener != null){
                    //处理返回的数据,不同的viewListener有不同的返回数据,所以这里会涉及到多数的判断,这是不可避免的.
                    if("scan".equals(listener.getRequestType())){//扫描
                        listener.callBackFromActivityResult(requestCode, new AttrValueA(data.getExtras().getString("result_code")));
                    }else if("equipment".equals(listener.getRequestType())){//设备扫描
                        listener.callBackFromActivityResult(requestCode, new AttrValueA(data.getExtras().getString("result_data")));
                    }else if("photo".equals(listener.getRequestType()) || "file".equals(listener.getRequestType())){//拍照 多选照片 选择语音 选择视频返回处理

                        // The extras are checked in a fixed order: multi-select list, then camera
                        // path, then deletion list. Only the first one present is handled.
                        if(data.hasExtra("select_iv_list")){//多选照片
                            ArrayList<String> imgList = data.getStringArrayListExtra("select_iv_list");
                            listener.callBackFromActivityResult(requestCode, new AttrValueD(imgList));
                        }else if(data.hasExtra("IMAGE_PATH")){//拍照
                            String imgPath = data.getExtras().getString("IMAGE_PATH");
                            // An empty camera path produces no callback. Otherwise the single
                            // local path is wrapped as a one-element list, in the same shape as a
                            // multi-select.
                            if(!TextUtils.isEmpty(imgPath)){
                                AttrValueD sampleValue = new AttrValueD();
                                sampleValue.ids = new ArrayList<String>();
                                sampleValue.ids.add(imgPath);//直接添加本地路径
                                listener.callBackFromActivityResult(requestCode, sampleValue);
                            }
                        }else if(data.hasExtra("image_list_path")){//从多选图片界面删除选中的照片
                            // The deletion list goes to PhotoViewListener.deletePhotos rather than
                            // to the normal callback, so listeners of this type must be
                            // PhotoViewListener instances.
                            ArrayList<String> imgPaths = data.getStringArrayListExtra("image_list_path");
                            ((PhotoViewListener)listener).deletePhotos(requestCode, new AttrValueD(imgPaths));
                        }

                    }else if("signature".equals(listener.getRequestType())){//签批
                        listener.callBackFromActivityResult(requestCode, new AttrValueA(data.getStringExtra("extra_data1")));
                    }else if("handler_radio".equals(listener.getRequestType())){//单选处理人
                        // The selected handler arrives as a Serializable AttrValueC. No callback
                        // is made if the extra is missing.
                        if(data != null && data.hasExtra("extra_data2")){
                            AttrValueC sampleValue =  (AttrValueC)data.getSerializableExtra("extra_data2");
                            listener.callBackFromActivityResult(requestCode, sampleValue);
                        }
                    }else if("handler_checkbox".equals(listener.getRequestType())){//checkbox
                        if(data != null && data.hasExtra("extra_data1")){
                            ArrayList<AttrValueC> listObj = (ArrayList<AttrValueC>)data.getSerializableExtra("extra_data1");
                            // An empty or null selection is reported as a null value instead of an
                            // empty AttrValueE. A missing extra produces no callback at all.
                            if(listObj != null && !listObj.isEmpty()){
                                AttrValueE amValueE = new AttrValueE();
                                amValueE.values = listObj;
                                listener.callBackFromActivityResult(requestCode, amValueE);
                            }else{
                                listener.callBackFromActivityResult(requestCode, null);
                            }
                        }
                    }else if("notify".equals(listener.getRequestType())){//通知
                        // Unlike handler_checkbox, a missing extra here also gives a null
                        // callback, so notify listeners are always called back once.
                        if(data != null && data.hasExtra("extra_data1")){
                            ArrayList<AttrValueC> listObj = (ArrayList<AttrValueC>)data.getSerializableExtra("extra_data1");
                            if(listObj != null && !listObj.isEmpty()){
                                AttrValueP amValueE = new AttrValueP();
                                amValueE.values = listObj;
                                listener.callBackFromActivityResult(requestCode, amValueE);
                                return;
                            }else{
                                listener.callBackFromActivityResult(requestCode, null);
                                return;
                            }
                        }
                        listener.callBackFromActivityResult(requestCode, null);
                    }else if("homeservices".equals(listener.getRequestType())){//已选物料
                        if(data != null && data.hasExtra("extra_data1")){
                            ArrayList<MaterielInfo> mHasChoosedData = (ArrayList<MaterielInfo>)data.getSerializableExtra("extra_data1");

                            // The value is sent even when nothing was chosen. In that case
                            // partsItems is never assigned.
                            AttrValueG sampleValue = new AttrValueG();
                            if(mHasChoosedData != null&&mHasChoosedData.size()>0){
                                ArrayList<PartsItem> mValues = new ArrayList<PartsItem>();
                                for(MaterielInfo mItem:mHasChoosedData){
                                    PartsItem item = new PartsItem();
                                    // Relation ids are ints in MaterielInfo and strings in
                                    // PartsItem. The chosen count becomes useCount, and
                                    // verificationType is always set to 1 for these parts.
                                    item.ugRelId=Integer.toString(mItem.ugRelId);
                                    item.sgRelId=Integer.toString(mItem.sgRelId);
                                    item.goodsCode=mItem.goodsCode;
                                    item.goodsName=mItem.goodsName;
                                    item.goodsBrand=mItem.goodsBrand;
                                    item.goodsModel=mItem.goodsModel;
                                    item.useCount=mItem.chooseNums;
                                    item.useTime=mItem.useTime;
                                    item.verificationType=1;
                                    item.price=mItem.price;
                                    item.unit=mItem.unit;
                                    mValues.add(item);
                                }
                                sampleValue.partsItems = mValues;
                            }
                            listener.callBackFromActivityResult(requestCode, sampleValue);
                        }
                    }else if("resource_radio".equals(listener.getRequestType())){//空间
                        // extra_data1 selects the payload. 1 is a resource id and name, and 2 is a
                        // start and end time sent to ResourceViewListener. Any other value,
                        // including the default 0 when the extra is missing, gives no callback.
                        int handlerType = data.getIntExtra("extra_data1", 0);
                        if(handlerType == 1){
                            AttrValueI iValue = new AttrValueI();
                            iValue.resource = new AttrValueB();
                            iValue.resource.id = Integer.toString(data.getExtras().getInt("extra_data2"));
                            iValue.resource.value = data.getStringExtra("extra_data3");
                            listener.callBackFromActivityResult(requestCode, iValue);
                        }else if(handlerType == 2){
                            AttrValueI iValue = new AttrValueI();
                            iValue.startTime =  data.getStringExtra("extra_data2");
                            iValue.endTime =  data.getStringExtra("extra_data3");
                            ((ResourceViewListener)listener).callBackTimeFromActivityResult(requestCode, iValue);
                        }
                    }else if("switch_busi_type".equals(listener.getRequestType())){
                        String busi_type_id = data.getStringExtra("extra_data1");
                        listener.callBackFromActivityResult(requestCode, new AttrValueA(busi_type_id));
                    }else if("paidService".equals(listener.getRequestType())){
                        // A missing strategy defaults to 1, meaning service items. Any other value
                        // is treated as materiel items and sent through PaidServiceViewListener.
                        int strategy = data.getIntExtra("extra_data1", 1);
                        AttrValueM sampleValue = new AttrValueM();
                        if(1 == strategy)
                        {
                            ArrayList<ServiceItemV2> mHasChoosedData = data.getParcelableArrayListExtra("extra_data2");
                            sampleValue.serviceItemV2s = mHasChoosedData;
                            listener.callBackFromActivityResult(requestCode, sampleValue);
                        }else{
                            ArrayList<MaterielItemV2> mHasChoosedData = data.getParcelableArrayListExtra("extra_data2");
                            sampleValue.partsItemV2s = mHasChoosedData;
                            ((PaidServiceViewListener)listener).callBackMaterielFromActResult(requestCode, sampleValue);
                        }
                    }else if("scoreService".equals(listener.getRequestType())){
                        // Only score mode 1, which is also the default, produces a callback. Other
                        // modes are ignored.
                        int scoreMode = data.getIntExtra("extra_data1", 1);
                        AttrValueN sampleValue = new AttrValueN();
                        if(1 == scoreMode)
                        {
                            ArrayList<UserScoreItem> mHasChoosedData = data.getParcelableArrayListExtra("extra_data2");
                            sampleValue.userScoreItems = mHasChoosedData;
                            listener.callBackFromActivityResult(requestCode, sampleValue);
                        }
                    }else if("reviewScoreService".equals(listener.getRequestType())){
                        // Here the default and the only handled mode is 2.
                        int scoreMode = data.getIntExtra("extra_data1", 2);
                        AttrValueO sampleValue = new AttrValueO();
                        if(2 == scoreMode)
                        {
                            ArrayList<ReviewUserScoreItem> mHasChoosedData = data.getParcelableArrayListExtra("extra_data2");
                            sampleValue.reviewUserScoreItems = mHasChoosedData;
                            listener.callBackFromActivityResult(requestCode, sampleValue);
                        }
                    }

                }
            }
        }

    }

    /***************************************************************************************************/
	/* 网络请求回调
	/***************************************************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Both upload kinds share this handling. Result code 0 with data continues the chain, and
        // anything else stops it and restores the button and dialog.
        if(request.getActionId() == CommonRequestSetting.MULTIPART_FILE_UPLOAD
                ||request.getActionId() == CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE){
            if (response.getResultCode() == 0 ) {
                if(response.getResultData() != null){
                    // The server returns one comma-joined string, which is split into separate
                    // paths. For example "a.jpg,b.jpg" gives AttrValueD with two entries.
                    String httpFilePath = (String)response.getResultData();
                    // The other data is the request code that hasRequestNetWork passed as the last
                    // argument of processNetAction.
                    int requestCode = (Integer) request.getOtherData();
                    BaseActOperViewListener listener = ActOperViewListenerManager.findListenerByCode(this, requestCode);
                    if(listener != null){
                        listener.callBackFromNetResponse(requestCode, new AttrValueD(httpFilePath.split(",")));
                    }
                    // Starts the next pending request if there is one. Otherwise the form is
                    // submitted.
                    if(!hasRequestNetWork()){
                        submitDataForTemplate();
                    }
                }else{
                    setSubmitBtnEnable(true);
                    dismissLoadingDialog();
                    show("没有返回附件路径");
                }

            }else{
                setSubmitBtnEnable(true);
                dismissLoadingDialog();
                show(response.getResultDesc());
            }
        }else if(request.getActionId() == DeviceSetting.GET_NOT_FINISHED_NUM){
            // A non-zero result code shows the message and then falls through to restore the
            // button and dialog.
            if (response.getResultCode() != 0 ) {
                show(response.getResultDesc());
            }else{
                if(response.getResultData() != null){
                    int requestCode = (Integer) request.getOtherData();
                    BaseActOperViewListener listener = ActOperViewListenerManager.findListenerByCode(this, requestCode);
                    if(listener != null){
                        listener.callBackFromNetResponse(requestCode, new AttrValueA((String)response.getResultData()));
                    }
                    // Only "0", meaning no unfinished equipment, lets the submit continue. For
                    // example "3" is still passed to the listener, but the chain stops at the
                    // reset below.
                    if("0".equals(response.getResultData())){
                        if(!hasRequestNetWork()){
                            submitDataForTemplate();
                        }
                        return;
                    }
                }
            }
            // Reached for an error code, for null data, or for any count other than "0".
            setSubmitBtnEnable(true);
            dismissLoadingDialog();
        }else if(request.getActionId() == DeviceSetting.CHECK_EQUIPMENT_TIPS){
            // The result data is read as a map with an Integer warFlag and a String planDetailId.
            // The listener first receives the raw result code as text.
            if(response.getResultData() != null){
                int requestCode = (Integer) request.getOtherData();
                DeviceControlViewListener listener = (DeviceControlViewListener)ActOperViewListenerManager.findListenerByCode(this, requestCode);
                if(listener != null){
                    listener.checkEquipmentTipsCallBack(requestCode, new AttrValueA(Integer.toString(response.getResultCode())));
                }
                HashMap<String, Object> responseMap = (HashMap<String, Object>)response.getResultData();
                final int warFlag = (Integer)responseMap.get("warFlag");
                final String planDetailId = (String)responseMap.get("planDetailId");
                // Code 0 means there are no warnings, so the chain continues.
                if(response.getResultCode() == 0){
                    if(!hasRequestNetWork()){
                        submitDataForTemplate();
                    }
                    return;
                }else if(999 == response.getResultCode()){//当返回码是999的时候，则需要弹框提示，提示的方式通过warFlag来判断
                    dismissLoadingDialog();
                    ((JallatroAlertWithDeviceDialog.Builder) ((JallatroAlertWithDeviceDialog.Builder) new JallatroAlertWithDeviceDialog.Builder(this).title("预警提示")
                            .content(response.getResultDesc()).lbtn(warFlag == 2 ? "取消":null)
                            .rbtn(warFlag == 2 ? "生成工单":"我知道了")
                            .listener(new OnDailogListener() {
                                @Override
                                public void onPositiveButton() {
                                    // Only warFlag 2 with the positive button sends the
                                    // create-order request. It is sent without a request code, so
                                    // it is not tied to any listener.
                                    if(2 == warFlag){
                                        try {
                                            showLoadingDialog();
                                            JSONObject requestJson = new JSONObject();
                                            requestJson.put("code", "handlerEquipmentOrderBug");
                                            requestJson.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                                            requestJson.put("planDetailId", planDetailId);
                                            HashMap<String, String> requestMap = new HashMap<String, String>();
                                            requestMap.put("requestJson", requestJson.toString());
                                            processNetAction(DeviceProcessor.getInstance(), DeviceSetting.HANDLE_EQUIPMENT_ORDER_BUG, requestMap);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // If the JSON can't be built, the submit continues
                                            // instead of stopping.
                                            submitDataForTemplate();
                                        }
                                    }else{
                                        // The acknowledge button resumes the submit directly.
                                        submitDataForTemplate();
                                    }
                                }

                                @Override
                                public void onNegativeButton() {
                                    // Cancelling also resumes the submit, so no choice in this
                                    // dialog aborts it.
                                    submitDataForTemplate();
                                }
                            }))
                            .isCancelable(false))
                            .warFlag(warFlag)
                            .build()
                            .show();

                    // The button stays disabled while the dialog is shown, because every dialog
                    // choice leads back into the submit.
                    return;
                }
            }
            // Any other result code, or null data, stops the chain and shows the server message.
            show(response.getResultDesc());
            setSubmitBtnEnable(true);
            dismissLoadingDialog();
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // Re-enabled for every failed request. The form is saved locally only when a template type
        // is set, mIsNeedSaveData is true and the action is one of the listed submit or upload
        // calls.
        setSubmitBtnEnable(true);
        //当表单提交失败时，本地保存
        if (getTemplateType() != null && (request.getActionId() == OrderRequestSetting.SUBMIT_ORDER
                || request.getActionId() == OrderRequestSetting.HANDLE_ORDER
                || request.getActionId() == PatrolRequestSetting.SAVE_PATROL_FORM
                || request.getActionId() == PatrolRequestSetting.SAVE_SPOT_PROBLEM
                || request.getActionId() == DeviceSetting.DEVICE_PLAN_SUBMIT || request.getActionId() == CommonRequestSetting.MULTIPART_FILE_UPLOAD || request.getActionId() == CommonRequestSetting.MULTIPART_IMG_UPLOAD_FOR_SERVICE) && mIsNeedSaveData) {
            //保存到本地
            saveUserFillFormData();
        }else{
            // For every other failure, the default handling in BaseActivity applies.
            super.onProcessFailResult(request, response);
        }
    }

    /**获取模板类型，用于本地化存储*/
    protected abstract String getTemplateType();

    /**
     * Called from initViews only when bindLayoutId returns something other than the default
     * layout. It must set the container, and usually the submit button, itself.
     */
    protected abstract void initSelfContainView();

    /**模板提交数据前的检查*/
    protected abstract boolean beforeSubmitDataForTemplate();

    /**请求模板数据接口，比如服务工单或者巡检工单相关表单接口*/
    protected abstract void requestTemplateDetailData();

    /**请求提交模板数据*/
    protected abstract void requestSubmitTemplate(JSONArray picPaths);

    /**用户填写的数据本地保存*/
    protected abstract void saveUserFillFormData();
}
