/*
 * Shows one approval order and lets the user act on it. initDatas reads the order and a numeric
 * from-type from the intent and sorts the template code into billing, device or patrol groups, or
 * none of them. It then fires the detail and history requests, and the flags decide which detail
 * endpoint and body shape are used. Every network reply comes back through onProcessSuccessResult,
 * keyed by action id. A successful detail reply renders the template form, and
 * loadFinishCallBackToAct then picks which bottom buttons to show. Cancel, claim, submit and
 * pass/reject all finish with RESULT_OK on success.
 */
package com.jallatro.order.module.apply.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.adapter.TrackAdapter;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.OrderInfo;
import com.jallatro.order.module.apply.model.OrderTacheAuditHisInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批详情页面
 */
public class OaApplyDetailActivity extends BaseTemplateActivityV2 implements LoadFinishListener{

    /**
     * Holds the approval history, bound to a TrackAdapter when the OA_ORDER_HISTORY reply arrives.
     */
    private NoScrollListView mOrderHistoryList;
    /**
     * Comes from the "extra_data2" extra and is compared against 3, 4, 5 and 6. It sets the submit
     * button's text and role, the detail endpoint, the "actionType" value and whether
     * loadFinishCallBackToAct changes any buttons.
     */
    private int mFromType;
    private OrderInfo mOrderInfo;
    private LinearLayout mPassProcessLl;
    private LinearLayout mBillingTitleLl;
    private Button mPassBtn;
    private Button mNoPassBtn;

    /**
     * These three flags are set once in initDatas from templateCode. If any is true, the detail
     * request goes as JSON to NEW_OA_APPLY_DETAIL, and the pass/reject row can replace the submit
     * button.
     */
    private boolean isBillingBusiness = false;
    private boolean isDeviceBusiness = false;
    private boolean isPatrolBusiness = false;
    public ArrayList<OrderTacheAuditHisInfo> mHistoryData; // 审批历史

    @Override
    protected int bindLayoutId() {
        return R.layout.apply_order_detail;
    }

    @Override
    protected void initSelfContainView() {
        // The template-rendered views go into the contain layout, and the submit view is
        // registered with the base class so getSubmitBtn and setSubmitBtnVisibility act on it.
        initGroupLinearLayout(R.id.contain);
        initSubmitBtn(R.id.submit);
        mOrderHistoryList = (NoScrollListView) findViewById(R.id.historyList);
        // Both header buttons are routed to this activity's onClick.
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.RButton).setOnClickListener(this);
        mPassProcessLl = (LinearLayout) findViewById(R.id.pass_process_ll);
        mBillingTitleLl = (LinearLayout) findViewById(R.id.billing_title_ll);
        mPassBtn = (Button) findViewById(R.id.pass_btn);
        mNoPassBtn = (Button) findViewById(R.id.no_pass_btn);
    }

    @Override
    protected void initDatas() {
        if (getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            // Every later method reads mOrderInfo, so the extras must carry an OrderInfo under
            // "extra_data1".
            mOrderInfo = (OrderInfo) data.getSerializable("extra_data1");
            // indexOf returns -1 when "加班" is absent, so RButton is relabelled and shown only when
            // templateName contains that text.
            if(-1 != mOrderInfo.templateName.indexOf("加班")){
                ((TextView) findViewById(R.id.RButton)).setText("打卡记录");
                findViewById(R.id.RButton).setVisibility(View.VISIBLE);
            }
            String title = data.getString("title");
            // A non-empty "title" extra wins, and a missing or empty one falls back to
            // templateName.
            if(!TextUtils.isEmpty(title))((TextView) findViewById(R.id.title)).setText(title);
            else ((TextView) findViewById(R.id.title)).setText(mOrderInfo.templateName);
            mFromType = data.getInt("extra_data2");
            // The submit button is shown here only for from-type 3 (label oa_claim_cancel) or
            // from-type 5 with no assignee (label oa_claim_task). getSubmitBtn is null-checked
            // before it is cast.
            if(mFromType == 3||mFromType == 5){
                if(mFromType == 3){
                    if(null != getSubmitBtn())((Button) getSubmitBtn()).setText(R.string.oa_claim_cancel);
                    setSubmitBtnVisibility(View.VISIBLE);
                }else if(TextUtils.isEmpty(mOrderInfo.assignee)){
                    if(null != getSubmitBtn())((Button) getSubmitBtn()).setText(R.string.oa_claim_task);
                    setSubmitBtnVisibility(View.VISIBLE);
                }
            }
            // Billing means templateCode equals one of the sixteen listed codes. Calling equals on
            // the literal makes a null templateCode give false instead of throwing.
            isBillingBusiness = "CTBILL_YSTZ".equals(mOrderInfo.templateCode) || "CTBILL_WYJJM".equals(mOrderInfo.templateCode) || "CTBILL_FYZY".equals(mOrderInfo.templateCode) || "CTBILL_KZFHX".equals(mOrderInfo.templateCode)
                    || "CTBILL_JFJLFX".equals(mOrderInfo.templateCode) || "CTBILL_YWTK".equals(mOrderInfo.templateCode) || "CTBILL_YJTK".equals(mOrderInfo.templateCode) || "CTBILL_YCTK".equals(mOrderInfo.templateCode)
                    || "CTBILL_JFJLTK".equals(mOrderInfo.templateCode) || "CTBILL_PPKJ".equals(mOrderInfo.templateCode) || "CTBILL_ZPKJ".equals(mOrderInfo.templateCode) || "CTBILL_ZTTZ".equals(mOrderInfo.templateCode)
                    || "CTBILL_QFGQ".equals(mOrderInfo.templateCode) || "CTBILL_QFHX".equals(mOrderInfo.templateCode) || "CTBILL_JSJLTZ".equals(mOrderInfo.templateCode) || "CTBILL_YCYEZY".equals(mOrderInfo.templateCode);
            isDeviceBusiness = "EQUIPMENT_NIANJIAN".equals(mOrderInfo.templateCode)||"EQUIPMENT_XUNJIAN".equals(mOrderInfo.templateCode)||"EQUIPMENT_BAOYANG".equals(mOrderInfo.templateCode);
            isPatrolBusiness = "PATROL_PLAN_CODE".equals(mOrderInfo.templateCode);
            if(isBillingBusiness) mBillingTitleLl.setVisibility(View.VISIBLE);
            else mBillingTitleLl.setVisibility(View.GONE);
            // This must run after the flags are set, because requestOrderData reads them to choose
            // the endpoint.
            requestTemplateDetailData();
        }
    }
    
    @Override
    protected void initEvents() {
        super.initEvents();
        // Pass and reject both open HandlePassActivity with the order id as a string, differing
        // only in the boolean. Its result is handled in onActivityResult.
        mPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlePassActivity.startForResult(OaApplyDetailActivity.this, mOrderInfo.orderId + "", true);
            }
        });
        
        mNoPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlePassActivity.startForResult(OaApplyDetailActivity.this, mOrderInfo.orderId + "", false);
            }
        });
    }

    @Override
    protected void requestTemplateDetailData() {
        // The detail and history requests go out together under one loading dialog. The dialog
        // closes on a failed detail reply or in loadFinishCallBackToAct, never on the history
        // reply. The claim-success branch calls this again to reload the page.
        setLoadingDialogMessage(R.string.loading);
        showLoadingDialog();
        requestOrderData();
        requestHistoryData();//请求审批历史
    }

    @Override
    protected boolean beforeSubmitDataForTemplate() {
        // A non-cancelable submitting dialog is shown before the form is sent, and the true result
        // is handed back to the base class's submit flow.
        setLoadingDialogMessage(R.string.submiting);
        setLoadingDialogCanelable(false);
        showLoadingDialog();
        return true;
    }

    @Override
    protected void requestSubmitTemplate(JSONArray userInputJson) {
        // The body is {serviceOrderId, variables: userInputJson}, sent as a JSON string. Its reply
        // is handled in the same branch as OA_ORDER_DELETE.
        mRequestData = new JSONObject();
        try {
            mRequestData.put("serviceOrderId",mOrderInfo.orderId);
            mRequestData.put("variables", userInputJson);
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_CHECK_SUBMIT, mRequestData.toString());
        } catch (JSONException e) {
            // No request was sent, so no reply will close the dialog, and it is closed here.
            dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void saveUserFillFormData() {

    }

    @Override
    protected String getTemplateType() {
        return null;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.submit) {
            // For from-type 3, submit asks for confirmation and then cancels the order. Otherwise
            // an empty assignee means claim, and an assigned order submits the form.
            // isDoubleRequest is checked before each action so repeated taps are ignored.
            if(mFromType == 3){
                if(isDoubleRequest())return;
                JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(this);
                ((JallatroAlertDialog.Builder) builder.content(R.string.cancel_process_or_not).lbtn(R.string.cancel).rbtn(R.string.ok).listener(new OnDailogListener() {

                    @Override
                    public void onPositiveButton() {
                        submitDeleteOrder();
                    }

                    @Override
                    public void onNegativeButton() {
                    }
                }).isCancelable(false)).build().show();
            }else{
                if(TextUtils.isEmpty(mOrderInfo.assignee)){
                    if(isDoubleRequest())return;
                    submitClaimTask();
                }else{
                    if(isDoubleRequest())return;
                    submitDataForTemplate();
                }
            }
        } else if (id == R.id.RButton) {
            // Opens the check-in history, passing the same OrderInfo under the key that
            // OvertimePunchHisActivity reads.
            Intent in = new Intent(this, OvertimePunchHisActivity.class);
            in.putExtra("extra_data1", mOrderInfo);
            startActivity(in);
        }
    }

    private void requestHistoryData() {
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("serviceOrderId", Integer.toString(mOrderInfo.orderId));
        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_ORDER_HISTORY, requestData);
    }

    /**
     *接单处理中
     */
    private void submitClaimTask(){
        // Claiming uses a non-cancelable dialog. On success, assignee is filled in, so the next
        // submit tap goes to submitDataForTemplate.
        setLoadingDialogMessage(R.string.submiting);
        setLoadingDialogCanelable(false);
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("serviceOrderId",Integer.toString(mOrderInfo.orderId));
        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_CLAIM_TASK, requestData);
    }

    /**
     * 删除订单
     */
    private void submitDeleteOrder() {
        setLoadingDialogMessage(R.string.submiting);
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("serviceOrderId", Integer.toString(mOrderInfo.orderId));
        // Sends action "-1" with the order id, and the reply shares the success/failure handling
        // of OA_CHECK_SUBMIT.
        requestData.put("action", "-1");
        processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_ORDER_DELETE, requestData);
    }

    private void requestOrderData() {
        // There are two request shapes. Grouped templates send a JSON body with procInstId and a
        // paramMap holding communityId and trackId. All others send a flat map with
        // serviceOrderId, trackId and templateId.
        if (isBillingBusiness || isDeviceBusiness || isPatrolBusiness) {
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("procInstId", Integer.toString(mOrderInfo.orderId));
                Map<String, String> map = new HashMap<String, String>();
                map.put("communityId",UserInfoPreferences.getInstance().getJobCommunityId());
                // A trackId of 0 is sent as an empty string, so 0 becomes "" and 17 becomes "17".
                map.put("trackId", mOrderInfo.trackId == 0 ? "" : Integer.toString(mOrderInfo.trackId));
                requestJson.put("paramMap", new JSONObject(map));
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.NEW_OA_APPLY_DETAIL, requestJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("serviceOrderId", Integer.toString(mOrderInfo.orderId));
            requestData.put("trackId", mOrderInfo.trackId == 0 ? "" : Integer.toString(mOrderInfo.trackId));
            requestData.put("templateId", mOrderInfo.templateId);
            // From-types 4 and 6 use the processed-detail endpoint without an actionType.
            // Otherwise, for example, from-type 3 sends "0" and from-type 5 sends "1".
            if (mFromType == 4 || mFromType == 6) {
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_PROCESSED_DETAIL, requestData);
            } else {
                requestData.put("actionType", mFromType == 3 || mFromType == 4 ? "0" : "1");
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_DETAIL, requestData);
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        super.onProcessSuccessResult(request, response);
        // Replies are dispatched by the request's action id, and each branch decides whether the
        // loading dialog closes here.
        if(ApplyRequestSetting.OA_APPLY_DETAIL == request.getActionId()||ApplyRequestSetting.OA_APPLY_PROCESSED_DETAIL == request.getActionId()){
            if(response.getResultCode() == 0){
                // On success, the dialog stays open until the template finishes loading and this
                // activity's loadFinishCallBackToAct runs.
                initTemplateView((ArrayList) response.getResultData(), new TemplateDealTheme(this, new JallatroPageInterface()), this);
            }else{
                dismissLoadingDialog();
                show(response.getResultDesc());
            }
        }else if(ApplyRequestSetting.NEW_OA_APPLY_DETAIL == request.getActionId()){
            if(response.getResultCode() == 0){
                // For billing templates only, the order id is stored as procInstId in
                // CommonPreferences before the form is rendered.
                if(isBillingBusiness) CommonPreferences.getInstance().setProcInstId(mOrderInfo.orderId+"");
                initTemplateView((ArrayList) response.getResultData(), new TemplateDealTheme(this, new JallatroPageInterface()), this);
            }else{
                dismissLoadingDialog();
                show(response.getResultDesc());
            }
        }else if(ApplyRequestSetting.OA_CLAIM_TASK == request.getActionId()){
            // The server message is shown and the submit button re-enabled whatever the result. On
            // success, the assignee becomes the current user and the label changes to submit,
            // which loadFinishCallBackToAct compares after the reload.
            dismissLoadingDialog();
            show(response.getResultDesc());
            setSubmitBtnEnable(true);
            if(response.getResultCode() == 0){
                mOrderInfo.assignee = UserInfoPreferences.getInstance().getUserId();
                if(null != getSubmitBtn())((TextView) getSubmitBtn()).setText(R.string.submit);
                requestTemplateDetailData();//接单后需要刷新界面
            }
        }else if(ApplyRequestSetting.OA_ORDER_DELETE == request.getActionId()||ApplyRequestSetting.OA_CHECK_SUBMIT == request.getActionId()){
            // Delete and form submit share one outcome: success returns RESULT_OK to the caller
            // and closes the page, and failure re-enables submit for a retry.
            dismissLoadingDialog();
            show(response.getResultDesc());
            if(response.getResultCode() == 0){
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }else setSubmitBtnEnable(true);
        }else if(ApplyRequestSetting.OA_ORDER_HISTORY == request.getActionId()){
            // The result code is not checked here. Any non-null data replaces the list adapter,
            // and null data shows the server message instead.
            if(response.getResultData() != null){
                mHistoryData = (ArrayList<OrderTacheAuditHisInfo>) response.getResultData();
                mOrderHistoryList.setAdapter(new TrackAdapter(this,mHistoryData));
            }else{
                show(response.getResultDesc());
            }
        }
    }

    @Override
    public void loadFinishCallBackToAct(boolean isHasView, TemplateViewInfo mTemplateViewInfo) {
        dismissLoadingDialog();
        // Only from-types 3 and 5 adjust buttons, and the choice depends on the button's current
        // label. For example, after a claim the label equals R.string.submit, so a grouped
        // template swaps submit for the pass/reject row. Otherwise "GD_WLPD" hides submit, and
        // anything else shows it.
        if(3 == mFromType||5 == mFromType){
            String text = ((Button) getSubmitBtn()).getText().toString().trim();
            if(getString(R.string.submit).equals(text)&&(isBillingBusiness || isDeviceBusiness || isPatrolBusiness)){
                mPassProcessLl.setVisibility(View.VISIBLE);
                setSubmitBtnVisibility(View.GONE);
            }else if("GD_WLPD".equals(mOrderInfo.templateCode)){
                setSubmitBtnVisibility(View.GONE);
            }else{
                setSubmitBtnVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pass/reject screen's request code is handled. A RESULT_OK there closes this page and passes
        // RESULT_OK up as well.
        if(requestCode == HandlePassActivity.REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }
    }
}
