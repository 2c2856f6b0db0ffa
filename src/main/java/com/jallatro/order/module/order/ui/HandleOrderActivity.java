/*
 * Runs one handling action on a service order: it loads the action's input form from local
 * storage, collects and checks the user's entries, and sends them to the server as a HANDLE_ORDER
 * request. Submitting is a chain of asynchronous steps that can re-enter submitDataForTemplate. A
 * paid-service confirmation screen, a teamwork completion check for the NODE_DS_DEAL/ACTION_HANDLE
 * case, and widget network requests such as the patrol end check can each pause the chain, and
 * their result handlers call submitDataForTemplate again. Unsent input is saved locally in
 * onDestroy while mIsNeedSaveData is true. Switching business type saves the input, re-queries the
 * action forms and reloads the template.
 */
package com.jallatro.order.module.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValueH;
import com.framework.template.model.value.AttrValueM;
import com.framework.template.util.AnalyzeTemplateUtil;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderBaseInfoV2;
import com.jallatro.order.module.order.model.WarpOrderActionFromInfoV2;
import com.jallatro.order.module.order.ui.pay.OrderPayDetailActivity;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleOrderActivity extends BaseTemplateActivityV2 implements LoadFinishListener {
    private OrderBaseInfoV2 mOrderBaseInfo;
    private WarpOrderActionFromInfoV2 mOrderActionInfo;
    /**
     * Controls the teamwork completion check. It is cleared once the check succeeds, so the
     * re-entered submit goes straight to HANDLE_ORDER, and it is set again if the user declines
     * the confirmation dialog.
     */
    private boolean mNeedCheckTeamWorkInfo = true;
    /**
     * Patrol operation found in the form (NORMOL or ABORT), or empty when none was found; it
     * drives the non-empty rule on abort and the branch taken when the patrol end check returns.
     */
    private String mPatrolOper = "";
    private static final String NORMOL = "NORMOL";
    private static final String ABORT = "ABORT";
    /**
     * Set when a switch_busi_type widget returns, so that the completed local save re-queries the
     * action forms instead of finishing the page.
     */
    private boolean mIsSwitchBusiType = false;

    @Override
    protected void initSelfContainView() {
    }

    @Override
    protected void initDatas() {
        Bundle data = getIntent().getExtras();

        if (data != null) {
            mOrderActionInfo = data.getParcelable("extra_data1");
            mOrderBaseInfo = data.getParcelable("extra_data2");

            // Both extras are needed for every request key below; returning here leaves the form
            // unloaded and mIsNeedSaveData unset.
            if (mOrderActionInfo == null) {
                show(R.string.order_action_empty_tips);
                return;
            }

            if (mOrderBaseInfo == null) {
                show(R.string.order_base_info_empty_tips);
                return;
            }

            TextView titleLabel = (TextView) findViewById(R.id.title);
            titleLabel.setText(TextUtils.isEmpty(mOrderActionInfo.actionName) ? getString(R.string.order_deal)
                    : mOrderActionInfo.actionName);

            // Turns on the local save in onDestroy until a successful handle or a completed save
            // turns it off.
            mIsNeedSaveData = true;

            requestTemplateDetailData();

            if ("NODE_DS_DEAL".equals(mOrderBaseInfo.resultCode) && "ACTION_HANDLE".equals(mOrderActionInfo.actionCode)) {
                OrderOperUtil.setDealButtonTxt((TextView) mSubmitBtn);
            }
        }
    }

    @Override
    protected void requestTemplateDetailData() {
        showLoadingDialog();

        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
        requestData.put("actionCode", mOrderActionInfo.actionCode);
        requestData.put("scoreFlag", String.valueOf(mOrderBaseInfo.scoreFlag));

        // The form comes from the local database; the QUERY_ACTION_FORM_DB result branch builds
        // the template views, and loadFinishCallBackToAct then dismisses the loading dialog.
        processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ACTION_FORM_DB, requestData);
    }

    /**
     * Re-fetches the order's action forms from the server; on result code 0 the QUERY_ACTION_FORMS
     * branch reloads the template from the local database.
     */
    private void requestActionList() {
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
        requestData.put("organId", mOrderBaseInfo.organId);

        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ACTION_FORMS, new JSONObject(requestData).toString());
    }

    @Override
    protected void submitDataForTemplate() {
        // beforeSubmitDataForTemplate always shows a non-cancelable loading dialog and returns
        // true, so only a missing container layout stops here.
        if (!beforeSubmitDataForTemplate() || getContainLayout() == null) {
            return;
        }

        setSubmitBtnEnable(false);
        // Every early return below dismisses the dialog and re-enables the submit button, so the
        // user can correct the form and submit again.
        List<CommonInputDataInfo> userInput = getContainLayout().getUserInputDatasByCheck();
        if (userInput != null) {
            // 遍历用户输入数据，识别巡更操作（正常/终止）及收费项
            for (CommonInputDataInfo info : userInput) {
                // The first entry whose value is NORMOL or ABORT ends the scan, so a paidService
                // widget placed after it is not examined.
                if (info.attrValue.equals(NORMOL)) {
                    mPatrolOper = NORMOL;
                    break;
                } else if (info.attrValue.equals(ABORT)) {
                    mPatrolOper = ABORT;
                    break;
                } else if ("paidService".equals(info.widgetType)) {// 检查是否有收费结果标签，就判断是否需要收费项
                    mIsPaidService = false;
                    BaseActOperViewListener listener = ActOperViewListenerManager.findListenerByCode(this, "paidService");
                    if (listener != null) {
                        AttrValueM mValue = (AttrValueM) listener.getTemplateData().attrValue;
                        if (mValue != null) {
                            mIsPaidService = 1 == mValue.isPaidService;
                        }

                        // The payment detail screen opens with request code 2 only when there are
                        // fee items, the service is paid (isPaidService == 1) and the user has not
                        // yet confirmed them; submission stops here.
                        if (mValue != null && !mValue.isEmpty() && !mIsSurePayDetailRight && mIsPaidService) {
                            Intent in = new Intent(this, OrderPayDetailActivity.class);
                            in.putExtra("extra_data1", OrderPayDetailActivity.SURE_ORDER_TYPE);
                            in.putExtra("extra_data2", info.attrValue);
                            startActivityForResult(in, 2);
                            dismissLoadingDialog();
                            setSubmitBtnEnable(true);
                            return;
                        }
                    }
                }
            }

            // 终止时，text、textarea、quick_reply 类控件均不能为空
            if (ABORT.equals(mPatrolOper)) {
                for (CommonInputDataInfo info : userInput) {
                    if ("text".equals(info.widgetType) || "textarea".equals(info.widgetType) || "quick_reply".equals(info.widgetType)) {
                        if (TextUtils.isEmpty(info.attrValue)) {
                            show(getContainLayout().getMarkedWordsByAttrInstId(info.attrInstId));
                            dismissLoadingDialog();
                            setSubmitBtnEnable(true);
                            return;
                        }
                    }
                }
            }
            // While a widget still has a network request in flight, submission pauses with the
            // dialog shown; result branches such as CHECK_PATROL_ALL_END and
            // HANDLE_EQUIPMENT_ORDER_BUG call this method again to resume it.
            if (!hasRequestNetWork()) {
                JSONArray userInputJson = AnalyzeTemplateUtil.handleUserInputDataForJson2(userInput);
                userInput.clear();
                requestSubmitTemplate(userInputJson);
            }
        } else {
            dismissLoadingDialog();
            setSubmitBtnEnable(true);
        }
    }

    @Override
    protected boolean beforeSubmitDataForTemplate() {
        setLoadingDialogCanelable(false);
        setLoadingDialogMessage(R.string.submiting);
        showLoadingDialog();
        return true;
    }

    @Override
    protected void requestSubmitTemplate(JSONArray userInputJson) {
        // On the first pass for a dealing node's handle action, only the collaborators' status is
        // requested and userInputJson is dropped; it is rebuilt when the TEAMWORK_HANDLE_FINISH
        // branch clears the flag and calls submitDataForTemplate again.
        if (mNeedCheckTeamWorkInfo && mOrderBaseInfo.resultCode.equals("NODE_DS_DEAL") && mOrderActionInfo.actionCode.equals("ACTION_HANDLE")) {
            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("organId", mOrderBaseInfo.organId);
            requestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.TEAMWORK_HANDLE_FINISH, requestData);
        } else {
            mRequestData = new JSONObject();
            try {
                // organId here comes from the stored community id, while the other requests in
                // this class use the order's own organId.
                mRequestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                mRequestData.put("userId", UserInfoPreferences.getInstance().getUserId());

                mRequestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
                mRequestData.put("trackId", mOrderBaseInfo.trackId);
                mRequestData.put("actionCode", mOrderActionInfo.actionCode);
                mRequestData.put("variables", userInputJson);

                processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.HANDLE_ORDER, mRequestData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        }
    }

    @Override
    protected String getTemplateType() {
        return "input";
    }

    @Override
    protected void saveUserFillFormData() {
        if (mOrderBaseInfo == null || mOrderActionInfo == null)
            return;

        List<CommonInputDataInfo> userData = getUserFillFormData();
        if (userData != null && userData.size() > 0) {
            HashMap<String, Object> requestData = new HashMap<String, Object>();
            requestData.put("serviceOrderId", mOrderBaseInfo.serviceOrderId);
            requestData.put("actionCode", mOrderActionInfo.actionCode);
            requestData.put("formList", userData);
            // The SAVE_USER_DATA_FOR_HANDLE branch continues from here: it re-queries the action
            // forms when switching business type, otherwise it finishes the page if the page is
            // still open.
            processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.SAVE_USER_DATA_FOR_HANDLE, requestData);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {// 提交
            // isDoubleRequest keeps repeated taps from starting a second submission.
            if (mOrderBaseInfo == null || isDoubleRequest())
                return;

            setSubmitBtnEnable(false);
            // Resets the payment confirmation so the paid-service check in submitDataForTemplate
            // runs again for this submit.
            mIsSurePayDetailRight = false;

            // The form itself is not sent here; submission starts from onActivityResult once a
            // matching result arrives.
            UploadDataActivity.goIntoUploadDataActivity(this, true, true, true, mOrderBaseInfo.serviceOrderId, mOrderBaseInfo.categoryId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1, a RESULT_OK with result_flag 0 or 1 (a missing flag reads as 0)
        // starts submission. The button is re-enabled in every case, and submitDataForTemplate
        // disables it again while it works.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int flag = data.getIntExtra("result_flag", 0);
                if (flag == 0 || 1 == flag) {
                    submitDataForTemplate();
                }
            }
            setSubmitBtnEnable(true);
        } else {
            if (resultCode == RESULT_OK) {
                // Any other request code is matched to the widget listener that started that
                // screen. Only switch_busi_type is handled here; everything else goes to the base
                // class.
                BaseActOperViewListener listener = ActOperViewListenerManager.findListenerByCode(this, requestCode);
                if (null != listener && "switch_busi_type".equals(listener.getRequestType())) {
                    showLoadingDialog();
                    mIsSwitchBusiType = true;
                    List<CommonInputDataInfo> userData = getUserFillFormData();
                    // With nothing entered there is nothing to save, so the action forms are
                    // re-queried at once; otherwise the save's result branch re-queries them.
                    if (userData == null || userData.isEmpty()) {
                        dismissLoadingDialog();
                        requestActionList();
                        return;
                    }
                    saveUserFillFormData();
                    return;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        super.onProcessSuccessResult(request, response);
        if (OrderRequestSetting.QUERY_ACTION_FORM_DB == request.getActionId()) {
            if (response.getResultCode() == 0) {
                initTemplateView((ArrayList<TemplateViewInfo>) response.getResultData(), new TemplateDealTheme(this, new JallatroPageInterface()), this);
            }
        } else if (OrderRequestSetting.HANDLE_ORDER == request.getActionId()) {
            show(response.getResultDesc());
            dismissLoadingDialog();
            setSubmitBtnEnable(true);

            // ORDER_BE_DEALED_CODE is treated like success: the caller receives the code and the
            // paid flag, and the local save is skipped.
            if (response.getResultCode() == 0 || OrderProcessorV2.ORDER_BE_DEALED_CODE == response.getResultCode()) {
                mIsNeedSaveData = false;
                backToOrderInfoActivity(response.getResultCode(), mIsPaidService);
            }
        } else if (OrderRequestSetting.SAVE_USER_DATA_FOR_HANDLE == request.getActionId()) {
            // Cleared first so that onDestroy after finish() does not save again.
            mIsNeedSaveData = false;
            dismissLoadingDialog();

            if (!isFinishing()) {
                if (mIsSwitchBusiType) {
                    requestActionList();
                } else {
                    show(R.string.save_for_upload_fail);
                    finish();
                }
            }
        } else if (OrderRequestSetting.TEAMWORK_HANDLE_FINISH == request.getActionId()) {
            setSubmitBtnEnable(true);

            if (response.getResultCode() == 0) {
                mNeedCheckTeamWorkInfo = false;
                // The result data is a Boolean: false asks the user whether to handle the order
                // anyway, and true continues the submit directly.
                boolean result = (Boolean) response.getResultData();

                if (!result) {
                    new JallatroAlertDialog.Builder(this).content("协同人未完成，是否处理工单？").lbtn(R.string.cancel).rbtn(R.string.ok).listener(new OnDailogListener() {
                        @Override
                        public void onPositiveButton() {
                            submitDataForTemplate();
                        }

                        @Override
                        public void onNegativeButton() {
                            dismissLoadingDialog();
                            // Restoring the flag makes the next submit ask about collaborators
                            // again.
                            mNeedCheckTeamWorkInfo = true;
                        }
                    }).isCancelable(false).build().show();
                } else {
                    submitDataForTemplate();
                }
            } else {
                show(response.getResultDesc());
                dismissLoadingDialog();
            }
        } else if (request.getActionId() == PatrolRequestSetting.CHECK_PATROL_ALL_END) {
            setSubmitBtnEnable(true);

            // -1 reports an error. For ABORT, code 1 passes hasFinished as false, so the alert
            // formats order_abort_tip with the result data; other codes show
            // order_abort_finished_tip. For a normal end, code 1 blocks submission with the server
            // message, and other codes report back to the widget and resume.
            if (-1 == response.getResultCode()) {
                dismissLoadingDialog();
                show(response.getResultDesc());
            } else {
                if (ABORT.equals(mPatrolOper)) {
                    dismissLoadingDialog();

                    showAbortOrderAlert(request, response, response.getResultCode() == 1 ? false : true);
                } else {
                    // 检查巡更是否正常结束
                    if (response.getResultCode() == 1) {
                        dismissLoadingDialog();
                        show(response.getResultDesc());
                    } else {
                        callBackToPatrolView(request, response);
                        if (!hasRequestNetWork()) {
                            submitDataForTemplate();
                        }
                    }
                }
            }
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ACTION_FORMS) {
            if (response.getResultCode() == 0) {
                requestTemplateDetailData();
            }
        } else if (request.getActionId() == DeviceSetting.HANDLE_EQUIPMENT_ORDER_BUG) {
            dismissLoadingDialog();
            show(response.getResultDesc());
            setSubmitBtnEnable(true);
            if (response.getResultCode() == 0) {
                submitDataForTemplate();
            }
        }
    }

    /**
     * Confirming reports the patrol result to its widget and resumes submission. Cancelling does
     * nothing more, because the dialog was already dismissed and the button re-enabled before the
     * alert opened.
     */
    private void showAbortOrderAlert(final IRequest request, final IResponse response, final boolean hasFinished) {
        new JallatroAlertDialog.Builder(this).title(R.string.tips).content(hasFinished ? getString(R.string.order_abort_finished_tip) : String.format(getString(R.string.order_abort_tip), response.getResultData())).lbtn(R.string.cancel).rbtn(R.string.ok).listener(new OnDailogListener() {
            @Override
            public void onPositiveButton() {
                callBackToPatrolView(request, response);
                if (!hasRequestNetWork()) {
                    submitDataForTemplate();
                }
            }

            @Override
            public void onNegativeButton() {

            }
        }).isCancelable(false).build().show();
    }

    private void callBackToPatrolView(final IRequest request, final IResponse response) {
        // The request carries the requesting widget's code as its other data, and that code
        // locates the listener. The widget receives the server code, the message and whether the
        // current operation is an abort.
        int requestCode = (Integer) request.getOtherData();
        BaseActOperViewListener target = ActOperViewListenerManager.findListenerByCode(this, requestCode);
        if (target != null) {
            AttrValueH hValue = new AttrValueH();
            hValue.code = response.getResultCode();
            hValue.message = response.getResultDesc();
            hValue.canAbort = ABORT.equals(mPatrolOper);
            target.callBackFromNetResponse(requestCode, hValue);
        }
    }

    @Override
    public void loadFinishCallBackToAct(boolean hasView, TemplateViewInfo info) {
        dismissLoadingDialog();
        // A template with no views hides the submit button.
        setSubmitBtnVisibility(hasView ? View.VISIBLE : View.GONE);
    }

    private void backToOrderInfoActivity(int code, boolean isPaidService) {
        Intent in = new Intent(this, OrderInfoActivity.class);
        in.putExtra("extra_data1", code);
        in.putExtra("extra_data2", isPaidService);
        setResult(RESULT_OK, in);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps unsent input unless a successful handle or a completed save has cleared the flag.
        if (mIsNeedSaveData) {
            saveUserFillFormData();
        }
    }
}
