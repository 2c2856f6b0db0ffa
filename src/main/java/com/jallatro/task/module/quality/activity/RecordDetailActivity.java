/*
 * Shows one quality or environment inspection record and lets the user turn a failed, unrectified
 * record into a work order. initDatas reads the record id, business type and organ id from the
 * Intent. It then either takes a local record straight from the Intent or requests the record over
 * the network, and updateUI fills the form views from the resulting RecordInfo. Tapping start
 * rectification runs a chain of requests whose results all arrive in onProcessSuccessResult:
 * template instances, then sub-templates, then order submission. Each step opens a
 * RectificationWindow whose callbacks trigger the next step. Business type "6" switches the
 * detail, service and submit requests to their environment variants and skips the
 * template-instance step.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.ImageFormView;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.RecordInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.view.RectificationWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 质量检查记录详情
 */

public class RecordDetailActivity extends BaseActivity implements View.OnClickListener{

    private InputFormView mCheckObjectIfv;// 考核对象
    private InputFormView mCheckIndexIfv;// 考核指标
    private InputFormView mCheckStandardIfv;// 考核要求
    private InputFormView mRecordTypeIfv;// 检查结果
    private InputFormView mScoreIfv;// 扣分
    private InputFormView mLocationIfv;// 位置
    private InputFormView mRemarksIfv;// 备注
    private ImageFormView mPicIfv;// 照片
    private InputFormView mRectificationSuggestIfv;// 整改建议
    private InputFormView mRectificationDiffcultyIfv; // 整改难度
    private InputFormView mRectificationTimeIfv;// 整改时限
    private Button mStartRectificationBtn;// 开始整改
    private RelativeLayout mQuestionStateRl;// 问题状态
    private TextView mQuestionStateTv;// 状态
    private TextView mLookOrderTv;// 查看工单
    private ImageView mArrowIv;// 箭头
    private InputFormView mQuestionTypeIfv;// 问题分类
    private InputFormView mRiskLevelIfv;// 风险等级
    private InputFormView mQuestionResultIfv; // 问题描述 (QUESTIONCAUSE)
    private InputFormView mCommitPersonIfv;// 提交人
    private InputFormView mCommitTimeIfv;// 提交时间
    private InputFormView mProfessionClassificationIfv;// 专业分类  考核专业（PROFESSIONALLINE）

    /**
     * Set by either template window callback; its templateInstId feeds requestSubTemplates and is
     * passed back as the current choice when mTemplateWindow is rebuilt.
     */
    private ServiceTemplateInfoV2 mTemplate;// 选择业务模板实例
    /**
     * Cached after the first successful template-instance query. While it is non-empty, onClick
     * reopens mTemplateWindow instead of querying again.
     */
    private ArrayList<ServiceTemplateInfoV2> mTemplateDatas;// 全部业务模板实例
    private RectificationWindow mTemplateWindow;// 选择业务模板弹窗
    private RectificationWindow mSubTempltateWindow;// 选择业务信息弹窗
    /**
     * Filled from the service-list response's subTemplateInfoV2s for type "6", or from the
     * sub-template query otherwise; replaced on each response.
     */
    private ArrayList<ServiceSubTemplateInfoV2> mServiceList;// 业务信息集合
    /**
     * Last sub-business picked in a window. requestSubmitOrder reads its busiCode, so it must be
     * set first, which both sub-window callbacks do before submitting.
     */
    private ServiceSubTemplateInfoV2 mBussiType;// 业务类型
    /**
     * Null until the local extra or the detail response arrives; look-order taps are ignored while
     * it is null.
     */
    private RecordInfo mRecordInfo;
    private String mCommunityId;
    /**
     * Replaced by extra_data1 whenever the Intent carries extras, so it becomes null if that extra
     * is absent; local records later overwrite it with their own recordId.
     */
    private String mRecordId = "";
    /**
     * Chooses local versus network loading in requestData; the value "6" also selects the
     * environment request variants and hides several fields.
     */
    private String mBussType;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_record_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(R.string.task_record_detail);

        mCheckObjectIfv = (InputFormView) findViewById(R.id.check_object_ifv);
        mProfessionClassificationIfv = (InputFormView) findViewById(R.id.profession_classification_ifv);
        mCheckIndexIfv = (InputFormView) findViewById(R.id.check_index_ifv);
        mCheckStandardIfv = (InputFormView) findViewById(R.id.check_standard_ifv);
        mRecordTypeIfv = (InputFormView) findViewById(R.id.record_type_ifv);
        mScoreIfv = (InputFormView) findViewById(R.id.score_ifv);
        mQuestionTypeIfv = (InputFormView) findViewById(R.id.question_type_ifv);
        mRiskLevelIfv = (InputFormView) findViewById(R.id.risk_level_ifv);
        mQuestionResultIfv = (InputFormView) findViewById(R.id.question_result_ifv);
        mLocationIfv = (InputFormView) findViewById(R.id.location_ifv);
        mRemarksIfv = (InputFormView) findViewById(R.id.remarks_ifv);
        mPicIfv = (ImageFormView) findViewById(R.id.pic_ifv);
        mRectificationSuggestIfv = (InputFormView) findViewById(R.id.rectification_suggest_ifv);
        mRectificationDiffcultyIfv = (InputFormView) findViewById(R.id.rectification_diffculty_ifv);
        mRectificationTimeIfv = (InputFormView) findViewById(R.id.rectification_time_ifv);
        mStartRectificationBtn = (Button) findViewById(R.id.start_rectification_btn);
        mQuestionStateRl = (RelativeLayout) findViewById(R.id.question_state_rl);
        mQuestionStateTv = (TextView) findViewById(R.id.question_state_tv);
        mLookOrderTv = (TextView) findViewById(R.id.look_order_tv);
        mArrowIv = (ImageView) findViewById(R.id.question_state_arrow_iv);
        mCommitPersonIfv = (InputFormView) findViewById(R.id.commit_person_ifv);
        mCommitTimeIfv = (InputFormView) findViewById(R.id.commit_time_ifv);

        // The photo view gets both URL bases here, before any record arrives, because updateUI
        // later hands it the record's file list directly.
        mPicIfv.setOtherRelativeUrl(new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());
        mPicIfv.setDefaultRelativeUrl(FusionConfig.IMAGE_URL);

        // The dialog is created once here; every request shows it and onProcessSuccessResult
        // dismisses it for every action id.
        createLoadingDialog(true,R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mStartRectificationBtn.setOnClickListener(this);
        mLookOrderTv.setOnClickListener(this);

    }

    @Override
    protected void initDatas() {
        // Must run before requestData, which reads mBussType, mRecordId and mCommunityId set here.
        getBundleData();
        requestData();
        // For type "6" these fields stay hidden whatever updateUI later writes into them, and only
        // the index field's title changes; other types explicitly show the profession field.
        if("6".equals(mBussType)){
            mProfessionClassificationIfv.setVisibility(View.GONE);
            mCheckIndexIfv.updateTitleTvTxt("作业对象");// 只切换标题
            mRecordTypeIfv.setVisibility(View.GONE);
            mQuestionTypeIfv.setVisibility(View.GONE);
        }else {
            mProfessionClassificationIfv.setVisibility(View.VISIBLE);
            mCheckIndexIfv.updateTitleTvTxt("考核指标");
        }
    }

    /**
     * 获取传递过来的数据
     */
    private void getBundleData(){
        // Without extras all three fields keep their defaults, so mBussType stays null and
        // requestData takes the network branch with the detail action.
        if(getIntent().getExtras() != null){
            mRecordId = getIntent().getStringExtra("extra_data1");
            mBussType = getIntent().getStringExtra("extra_from");
            mCommunityId = getIntent().getStringExtra("organ_id");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.LButton){// 返回
            finish();
        }else if(v.getId() == R.id.start_rectification_btn){// 开始整改
            // Only the non-"6" flow fills mTemplateDatas, so for type "6" each tap requests the
            // service list again.
            if(mTemplateDatas != null && mTemplateDatas.size() > 0){// 说明已经请求过数据，直接显示弹窗
                mTemplateWindow.showWindow();
            }else{// 没有请求过，去请求
                // The reply opens a selection window in onProcessSuccessResult rather than
                // returning here.
                requestOrderServices();
            }
        }else if(v.getId() == R.id.look_order_tv){

            // Taps before the record has loaded do nothing.
            if(mRecordInfo != null){
                // Opens the order detail screen with the record's order id and community id; with
                // CLEAR_TOP an existing instance of that screen is brought forward and activities
                // above it are closed.
                ARouter.getInstance().build("/order/order/activity/order_info")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .withString("extra_data1", mRecordInfo.orderId)// 工单id
                        .withString("extra_data2", mRecordInfo.communityId)// 小区id
                        .withInt("extra_data3", 1)
                        .withInt("extra_data4", 3)
                        .navigation(this);

            }
        }
    }

    /**
     * 请求数据
     */
    private void requestData(){
        // Local records arrive whole as a parcelable under extra_data2, so no request is sent and
        // updateUI runs at once; the record's own recordId then replaces the one from extra_data1.
        if("quality_regular_local".equals(mBussType) || "quality_free_local".equals(mBussType)){// 本地记录，直接从 Intent 读取
            mRecordInfo = getIntent().getParcelableExtra("extra_data2");
            mRecordId = mRecordInfo.recordId;
            updateUI();
        }else{
            // The network reply is handled in onProcessSuccessResult, which dismisses this dialog.
            showLoadingDialog();
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("recordId",mRecordId);
                // Both actions send the same body, {"recordId": id}, and both replies are handled
                // by the same branch in onProcessSuccessResult.
                if("6".equals(mBussType)){
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ENVIRONMENT_RECORD_DETAIL,requestData);
                }else {
                    processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUALITY_RECORD_DETAIL,requestData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求业务数据，当前小区下的业务模板数据
     */
    private void requestOrderServices(){

        // Called only when no template list is cached. Type "6" asks for a service list that
        // already contains the sub-businesses; other types ask for template instances and need a
        // second query.
        showLoadingDialog();
        Map<String,String> requestData = new HashMap<>();
        requestData.put("organId", mCommunityId);// 小区id
        if("6".equals(mBussType)){
            // The fixed templateDifId is sent only with the type "6" service-list query.
            requestData.put("templateDifId","110003");
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_SERVICE_LIST,new JSONObject(requestData).toString());
        }else {
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_TEMPLATE_INST,new JSONObject(requestData).toString());
        }
    }

    /**
     * 请求查询子业务模板
     */
    private void requestSubTemplates() {
        showLoadingDialog();
        Map<String, String> requestData = new HashMap<>();
        requestData.put("organId", mCommunityId);// 小区id
        // Requires mTemplate, which both template window callbacks set just before calling this.
        requestData.put("templateInstId", mTemplate.templateInstId);// 业务模板实例id
        // When offline, the local action is used instead; its result is handled in the same branch
        // as the network query.
        if(NetworkUtils.isAvailableInternet(this)){
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_BUSI_TYPE,new JSONObject(requestData));
        }else{
            processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_BUSI_TYPE_LOCAL,new JSONObject(requestData));
        }

    }

    /**
     * 请求生成工单
     */
    private void requestSubmitOrder(){
        showLoadingDialog();
        JSONObject requestData = new JSONObject();
        try {
            // Uses mRecordId, which for local records was taken from the parcelled record,
            // together with the busiCode picked in the sub-business window.
            requestData.put("recordId",mRecordId);
            requestData.put("busiTypeCode",mBussiType.busiCode);
            if("6".equals(mBussType)){
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ENVIRONMENT_SUBMIT_ORDER,requestData);
            }else {
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SUBMIT_ORDER,requestData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Dismissed first so the dialog closes for every action id, including failed result codes.
        dismissLoadingDialog();
        if(TaskRequestSetting.QUALITY_RECORD_DETAIL == request.getActionId() || TaskRequestSetting.ENVIRONMENT_RECORD_DETAIL == request.getActionId()){// 详情
            // A non-zero result code leaves the form empty and shows no message.
            if(response.getResultCode() == 0){
                mRecordInfo = (RecordInfo) response.getResultData();
                updateUI();
            }
        }else if(TaskRequestSetting.QUERY_SERVICE_LIST == request.getActionId()){// 业务查询

           // The instanceof test guards the cast, because this action returns a single template
           // whose sub-templates are the choices, not a list.
           if(response.getResultCode() == 0 && response.getResultData() != null && response.getResultData() instanceof ServiceTemplateInfoV2){
               ServiceTemplateInfoV2 serviceTemplateInfoV2 = (ServiceTemplateInfoV2) response.getResultData();
               mServiceList = serviceTemplateInfoV2.subTemplateInfoV2s;

                if (mServiceList != null && mServiceList.size() > 0) {
                    // onChooseClick only records the selection, while onConfirm records it and
                    // submits, so choosing without confirming sends nothing. The previous
                    // busiCode, or null, is passed to the window as the current choice.
                    mSubTempltateWindow = new RectificationWindow(this, mServiceList, new RectificationWindow.OnSubTempListener() {

                        @Override
                        public void onChooseClick(ServiceSubTemplateInfoV2 bussiType) {
                            mBussiType = bussiType;
                        }

                        @Override
                        public void onConfirm(ServiceSubTemplateInfoV2 bussiType) {
                            mBussiType = bussiType;
                            requestSubmitOrder();
                        }
                    },mBussiType == null ? null:mBussiType.busiCode);
                    mSubTempltateWindow.showWindow();
                } else {// 未返回业务数据
                    show(R.string.task_no_order_tip);
                }
            }else{
                // The same tip is shown for a failed or unexpected response as for an empty list.
                show(R.string.task_no_order_tip);
            }
        }
        else if (TaskRequestSetting.QUERY_TEMPLATE_INST == request.getActionId()) {// 模板实例查询
            if(response.getResultCode() == 0 && response.getResultData() != null){
                // Stored in the field so later taps reuse it and skip this query.
                mTemplateDatas = (ArrayList<ServiceTemplateInfoV2>) response.getResultData();
                if (mTemplateDatas != null && mTemplateDatas.size() > 0) {
                    // Both callbacks query sub-templates at once, so picking a template starts the
                    // next request even without confirming.
                    mTemplateWindow = new RectificationWindow(this, mTemplateDatas, new RectificationWindow.OnTemplateListener() {
                        @Override
                        public void onChooseClick(ServiceTemplateInfoV2 bussiType) {
                            mTemplate = bussiType;
                            requestSubTemplates(); // 请求子业务数据
                        }

                        @Override
                        public void onConfirm(ServiceTemplateInfoV2 bussiType) {
                            mTemplate = bussiType;
                            requestSubTemplates();// 请求子业务数据
                        }
                    },mTemplate != null ? mTemplate.templateInstId:null);
                    mTemplateWindow.showWindow();
                } else {// 未返回业务数据
                    show(R.string.task_no_order_tip);
                }
            }else{
                show(R.string.task_no_order_tip);
            }

        }

        else if (TaskRequestSetting.QUERY_BUSI_TYPE == request.getActionId() || TaskRequestSetting.QUERY_BUSI_TYPE_LOCAL == request.getActionId()) {// 子业务查询
            // A failed response here shows no tip; only an empty list does.
            if(response.getResultCode() == 0 && response.getResultData() != null){
                mServiceList = (ArrayList<ServiceSubTemplateInfoV2>) response.getResultData();
                if (mServiceList != null && mServiceList.size() > 0) {
                    // Rebuilt on every sub-template reply, so it always reflects the last chosen
                    // template, with the previous busiCode passed as the current choice.
                    mSubTempltateWindow = new RectificationWindow(this, mServiceList, new RectificationWindow.OnSubTempListener() {

                        @Override
                        public void onChooseClick(ServiceSubTemplateInfoV2 bussiType) {
                            mBussiType = bussiType;
                        }

                        @Override
                        public void onConfirm(ServiceSubTemplateInfoV2 bussiType) {
                            mBussiType = bussiType;
                            requestSubmitOrder();
                        }
                    },mBussiType != null ? mBussiType.busiCode:null);
                    mSubTempltateWindow.showWindow();
                } else {// 未返回业务数据
                    show(R.string.task_no_order_tip);
                }
        }
        }else if(TaskRequestSetting.SUBMIT_ORDER == request.getActionId() || TaskRequestSetting.ENVIRONMENT_SUBMIT_ORDER == request.getActionId()){// 生成工单
            // The server's description is shown for success and failure alike; only result code 0
            // closes the screen.
            show(response.getResultDesc());
            if(response.getResultCode() == 0){
                // RESULT_OK tells the caller an order was created, so the record list can refresh.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Runs only once a record is present, from either the local extra or the detail response.
        if(mRecordInfo != null){
            mCheckObjectIfv.updateContentTvTxtValue(mRecordInfo.organName);// 考核对象
            if(mRecordInfo.indexInfo != null){
                mProfessionClassificationIfv.updateContentTvTxtValue(mRecordInfo.indexInfo.proName); // 专业类别
                mCheckIndexIfv.updateContentTvTxtValue(mRecordInfo.indexInfo.checkIndex);// 考核指标
                mCheckStandardIfv.updateContentTvTxtValue(mRecordInfo.indexInfo.checkReq);// 考核要求
            }
            // Without files the photo view is hidden instead of being left empty.
            if(mRecordInfo.fileIceList != null && mRecordInfo.fileIceList.size() > 0){
                mPicIfv.coverShowImgDatas(mRecordInfo.fileIceList);// 照片
            }else{
                mPicIfv.setVisibility(View.GONE);
            }
            mRecordTypeIfv.updateContentTvTxtValue(mRecordInfo.recordResultName);// 检查结果
            // recordResult "0" is the failed case that fills the problem and rectification fields.
            // "1" hides them, and any other value leaves every field as laid out.
            if("0".equals(mRecordInfo.recordResult)){
                mRecordTypeIfv.updateContextTvTxtColor(findColor(R.color.red));// 设置检查结果的文字颜色
                mRiskLevelIfv.updateContentTvTxtValue(mRecordInfo.riskLevel); // 风险等级
                mQuestionResultIfv.updateContentTvTxtValue(mRecordInfo.questionCause);// 问题原因
                mQuestionTypeIfv.updateContentTvTxtValue(mRecordInfo.recordTypeName);// 问题分类
                mRectificationSuggestIfv.updateContentTvTxtValue(mRecordInfo.suggest);// 整改建议
                mRectificationDiffcultyIfv.updateContentTvTxtValue(mRecordInfo.rectifyDifficulty);// 整改难度
                mRectificationTimeIfv.updateContentTvTxtValue(mRecordInfo.completeDeadline);// 整改时限
                mQuestionStateTv.setText(mRecordInfo.statusName);
                // Status "0" is the only state that shows the start rectification button, and it
                // hides look-order and its arrow because no order exists yet. Status "1" only
                // changes the colour.
                if("0".equals(mRecordInfo.status)){
                    mQuestionStateTv.setTextColor(findColor(R.color.orange));
                    mStartRectificationBtn.setVisibility(View.VISIBLE);
                    mLookOrderTv.setVisibility(View.GONE);
                    mArrowIv.setVisibility(View.GONE);
                }else if("1".equals(mRecordInfo.status)){
                    mQuestionStateTv.setTextColor(findColor(R.color.blue));
                }
            }else if("1".equals(mRecordInfo.recordResult)){
                // Passed records use the theme colour and hide every problem, rectification and
                // state field.
                mRecordTypeIfv.updateContextTvTxtColor(findColor(R.color.theme));// 设置检查结果的文字颜色
                mRemarksIfv.updateTitleTvTxt("备注");// 备注
                mQuestionTypeIfv.setVisibility(View.GONE);// 问题分类
                mRectificationSuggestIfv.setVisibility(View.GONE);// 整改建议
                mQuestionResultIfv.setVisibility(View.GONE);// 问题描述（原因）
                mRiskLevelIfv.setVisibility(View.GONE);
                mRectificationDiffcultyIfv.setVisibility(View.GONE);
                mRectificationTimeIfv.setVisibility(View.GONE);
                mQuestionStateRl.setVisibility(View.GONE);
            }
            // isEmpty covers both null and an empty score, and either one hides the score row.
            if(TextUtils.isEmpty(mRecordInfo.subScore)){
                mScoreIfv.setVisibility(View.GONE);
            }else{
                mScoreIfv.updateContentTvTxtValue(mRecordInfo.subScore);// 扣分
            }
            mLocationIfv.updateContentTvTxtValue(mRecordInfo.position);// 位置
            // The remark and the fields below are filled for every recordResult value.
            mRemarksIfv.updateContentTvTxtValue(mRecordInfo.remark);// 备注
            mCommitPersonIfv.updateContentTvTxtValue(mRecordInfo.createByName);// 提交人
            mCommitTimeIfv.updateContentTvTxtValue(mRecordInfo.createDate);// 提交时间
        }

    }
}
