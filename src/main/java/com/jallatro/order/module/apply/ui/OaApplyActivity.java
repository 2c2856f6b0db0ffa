/*
 * Shows an OA application form built from a server-supplied template and sends what the user fills
 * in. initDatas reads the title, template type, general-process flag and process definition id
 * from the intent extras. requestTemplateDetailData then chooses a template request from that
 * type, or hands leave requests to LeaveApplyActivity. A successful template reply builds the form
 * through initTemplateView, and loadFinishCallBackToAct closes the loading dialog and decides
 * whether the submit button is shown. On submit, requestSubmitTemplate posts the input to the
 * endpoint for the type, and a successful submit reply closes the page.
 */
package com.jallatro.order.module.apply.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.TemplateViewInfo;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.logic.ApplyProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: OA申请页面
 */
@Route(path = "/order/apply/activity/oa_apply",name = "OA申请页")
public class OaApplyActivity extends BaseTemplateActivityV2 implements LoadFinishListener {

    /**
     * When true, the template code and process definition id come straight from the extras, and
     * the type-specific branches for both loading and submitting are skipped.
     */
    private boolean mIsGeneralProcess = false;

    /**是否为通用流程的参数key*/
    public static final String IS_GENERAL_PROCESS_EXTRA = "is_general_process_extra";

    /**请假申请模板ID*/
    private static final String LEAVE_REQ = "LEAVE_REQ";

    /**会议室申请模板ID*/
    private static final String LIMIT_RES_MEETINGROOM = "LIMIT_RES_MEETINGROOM";

    /**销假申请模板ID*/
    private static final String BACK_LEAVE_REQ = "BACK_LEAVE_REQ";

    /**出差申请模板ID*/
    private static final String BUSINESS_TRAVEL_REQ = "BUSINESS_TRAVEL_REQ";

    /**加班申请模板ID*/
    private static final String OVERTIME_REQ = "OVERTIME_REQ";

    /**换班申请模板ID*/
    private static final String CHANGE_WORK_REQ = "CHANGE_WORK_REQ";

    /**外出申请ID*/
    private static final String BUSINESS_OUT_REQ = "BUSINESS_OUT_REQ";

    /**入职申请模板ID*/
    private static final String HR_ENTRY = "HR_ENTRY";

    /**转正申请模板ID*/
    private static final String HR_CONVERSION = "HR_CONVERSION";

    /**离职申请模板ID*/
    private static final String HR_OUT = "HR_OUT";

    /**
     * Read from "extra_menu_callurl" and compared with the constants through equals, so it must be
     * non-null whenever mIsGeneralProcess is false.
     */
    private String mTemplateType;

    /**
     * Read from "extra_menu_rescode"; it is only sent to the server on the general-process path,
     * both when loading the template and when submitting.
     */
    private String mProcessDefinitionId;

    @Override
    protected void initSelfContainView() {

    }

    @Override
    protected void initDatas() {
        // Without extras no field is set and no template request is made, so the page stays empty.
        if(getIntent().getExtras() != null){
            Bundle mBundle = getIntent().getExtras();
            String title = mBundle.getString("extra_menu_name");
            ((TextView)findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? "" : title);
            mTemplateType = mBundle.getString("extra_menu_callurl");
            mIsGeneralProcess = mBundle.getBoolean(IS_GENERAL_PROCESS_EXTRA,false);
            mProcessDefinitionId = mBundle.getString("extra_menu_rescode");
            // Called last because its branches depend on the type, flag and id read just above.
            requestTemplateDetailData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Submission starts only from the submit button and only while isDoubleRequest() returns
        // false.
        if (v.getId() == R.id.submit && !isDoubleRequest()) {
            submitDataForTemplate();
        }
    }

    @Override
    protected String getTemplateType() {
        // The page keeps its type in mTemplateType, filled from the intent in initDatas, instead
        // of returning it from this method.
        return null;
    }

    @Override
    protected void requestTemplateDetailData() {
        HashMap<String, String> params = new HashMap<>();
        // For a general process the menu type is sent unchanged as templateCode. For the other
        // types the server code can differ: BACK_LEAVE_REQ is requested as ANNUL_LEAVE_REQ, while
        // HR_ENTRY is sent as HR_ENTRY.
        if(mIsGeneralProcess){
            showLoadingDialog();
            params.put("templateCode",mTemplateType);
            params.put("processDefinitionId",mProcessDefinitionId);
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        }else if (mTemplateType.equals(LEAVE_REQ)) {
            //请假申请
            LeaveApplyActivity.start(this);
            // Leave requests are not built from a template on this page, so no loading dialog is
            // shown; the page closes right after starting LeaveApplyActivity.
            finish();
        } else if (mTemplateType.equals(BACK_LEAVE_REQ)) {
            //销假申请
            showLoadingDialog();
            // The server template code differs from the menu type, so the mapping here must stay
            // in step with the server.
            params.put("templateCode", "ANNUL_LEAVE_REQ");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(BUSINESS_TRAVEL_REQ)) {
            //出差申请
            showLoadingDialog();
            params.put("templateCode", "BUSINESS_TRIP_REQ");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(OVERTIME_REQ)) {
            //加班申请
            showLoadingDialog();
            params.put("templateCode", "WORK_OVERTIME_REQ");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(CHANGE_WORK_REQ)) {
            //换班申请
            showLoadingDialog();
            params.put("templateCode", "SWITCH_SHIFT_REQ");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(BUSINESS_OUT_REQ)) {
            //外出申请
            showLoadingDialog();
            params.put("templateCode", "BUSINESS_OUT_REQ");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(LIMIT_RES_MEETINGROOM)) {
            //会议室申请
            showLoadingDialog();
            // Meeting rooms use a different action, RESINS_APPLY_TEMPLATE, keyed by the user's job
            // community id as organId and by the menu type itself as resCode rather than a
            // templateCode.
            params.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            params.put("resCode", mTemplateType);
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.RESINS_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(HR_ENTRY)) {
            //入职申请
            showLoadingDialog();
            params.put("templateCode", "HR_ENTRY");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(HR_CONVERSION)) {
            //转正申请
            showLoadingDialog();
            params.put("templateCode", "HR_CONVERSION");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else if (mTemplateType.equals(HR_OUT)) {
            //离职申请
            showLoadingDialog();
            params.put("templateCode", "HR_OUT");
            processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_TEMPLATE, params);
        } else {
            // Any type not listed above cannot be handled, so the user sees a message and the page
            // closes.
            show(R.string.cannt_use_module);
            finish();
        }
    }

    @Override
    protected boolean beforeSubmitDataForTemplate() {
        setLoadingDialogMessage(R.string.submiting);//设置加载的信息
        setLoadingDialogCanelable(false);//设置加载过程中是否可以取消
        showLoadingDialog();//展示加载对话框
        // Always returns true, and no local checks are made here before the blocking dialog is
        // shown.
        return true;
    }

    @Override
    protected void requestSubmitTemplate(JSONArray userInputJson) {
        // The request body is rebuilt for every submit as {"variables": userInputJson}, and some
        // branches below add extra keys before sending it as a string.
        mRequestData = new JSONObject();
        try {
            //提交上模板请求数据
            mRequestData.put("variables",userInputJson);

            if(mIsGeneralProcess){
                // General processes add processDefinitionId and go to APPLY_GENERAL_PROCESS
                // whatever the menu type is.
                mRequestData.put("processDefinitionId",mProcessDefinitionId);
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.APPLY_GENERAL_PROCESS, mRequestData.toString());
            }else if (mTemplateType.equals(LEAVE_REQ)) {
                //请假申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_APPLY_LEAVE_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(BACK_LEAVE_REQ)) {
                //销假申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_BACK_LEAVE_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(BUSINESS_TRAVEL_REQ)) {
                //出差申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_BUSINESS_TRAVEL_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(OVERTIME_REQ)) {
                //加班申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_OVERTIME_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(CHANGE_WORK_REQ)) {
                //换班申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_CHANGE_WORK_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(BUSINESS_OUT_REQ)) {
                //外出申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_BUSINESS_OUT_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(LIMIT_RES_MEETINGROOM)) {
                //会议室申请
                mRequestData.put("applyUserId", UserInfoPreferences.getInstance().getUserId());
                // A meeting-room body ends up as {"variables": [...], "applyUserId": userId,
                // "organId": jobCommunityId}, sent to RESINS_APPLY_SUBMIT.
                mRequestData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.RESINS_APPLY_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(HR_ENTRY)) {
                //入职申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_HR_ENTRY_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(HR_CONVERSION)) {
                //转正申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_HR_CONVERSION_SUBMIT, mRequestData.toString());
            } else if (mTemplateType.equals(HR_OUT)) {
                //离职申请
                processNetAction(ApplyProcessor.getInstance(), ApplyRequestSetting.OA_HR_DIMISSION_SUBMIT, mRequestData.toString());
            }
        } catch (JSONException e) {
            // A JSON failure sends no request, so the blocking dialog shown before submitting is
            // closed here.
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    @Override
    protected void saveUserFillFormData() {

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        super.onProcessSuccessResult(request, response);
        // A result code of 0 is treated as success; any other code takes the else branch.
        if (response.getResultCode() == 0) {
            // Both template actions return a list that becomes the form, with this activity as the
            // load listener so that loadFinishCallBackToAct runs once the form is built.
            if (ApplyRequestSetting.RESINS_APPLY_TEMPLATE == request.getActionId() || ApplyRequestSetting.OA_APPLY_TEMPLATE == request.getActionId()) {
                initTemplateView((ArrayList)response.getResultData(),new TemplateDealTheme(this,new JallatroPageInterface()),this);
            } else if (ApplyRequestSetting.RESINS_APPLY_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_APPLY_LEAVE_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_BACK_LEAVE_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_BUSINESS_TRAVEL_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_OVERTIME_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_CHANGE_WORK_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.APPLY_GENERAL_PROCESS == request.getActionId()
                    || ApplyRequestSetting.OA_BUSINESS_OUT_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_HR_ENTRY_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_HR_CONVERSION_SUBMIT == request.getActionId()
                    || ApplyRequestSetting.OA_HR_DIMISSION_SUBMIT == request.getActionId()
                    ) {
                // For every submit action the server's message is shown and the page closes, so
                // the user cannot submit the same form again.
                dismissLoadingDialog();
                show(response.getResultDesc());
                finish();
            }
        } else {
            // For any failed template or submit reply the dialog closes, the submit button is
            // enabled again so the user can retry, and the server's message is shown.
            dismissLoadingDialog();
            setSubmitBtnEnable(true);
            show(response.getResultDesc());
        }
    }

    @Override
    public void loadFinishCallBackToAct(boolean hasData,TemplateViewInfo info) {
        // Closes the loading dialog opened in requestTemplateDetailData once the form has been
        // built.
        dismissLoadingDialog();
        // The submit button appears only for a type this page can submit and only when the
        // template produced data; an empty template hides it.
        setSubmitBtnVisibility(hasBusinessType() && hasData ? View.VISIBLE : View.GONE);
    }

    /**
     * return 当前选中类型是否需要动态可以配置
     * */
    private boolean hasBusinessType(){
        // Lists the same types as the branches in requestTemplateDetailData and
        // requestSubmitTemplate, so a new type must be added in those two methods, in the submit
        // check of onProcessSuccessResult and here.
        return mIsGeneralProcess || mTemplateType.equals(LEAVE_REQ) || mTemplateType.equals(LIMIT_RES_MEETINGROOM)
                || mTemplateType.equals(BACK_LEAVE_REQ) || mTemplateType.equals(BUSINESS_TRAVEL_REQ)
                || mTemplateType.equals(OVERTIME_REQ) || mTemplateType.equals(CHANGE_WORK_REQ)
                || mTemplateType.equals(BUSINESS_OUT_REQ) || mTemplateType.equals(HR_ENTRY)
                || mTemplateType.equals(HR_CONVERSION) || mTemplateType.equals(HR_OUT);
    }

}
