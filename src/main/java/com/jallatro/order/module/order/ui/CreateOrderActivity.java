/*
 * Lets a user fill in and submit a service work-order form built from a template, with an optional
 * reservation date and period, a business type and an urgent flag. initDatas reads the launch
 * extras and starts loading. When online, the form list is fetched over the network, and it is
 * then always rendered from the local store through QUERY_SERV_FORMLIST_DB, which also restores a
 * saved business type, date and period. onProcessSuccessResult dispatches on action id and chains
 * each step: detail load, reservation options, submit, and a follow-up callback that links the new
 * order to a device, plan or patrol spot. mLocalLogicType selects the source-specific branch
 * everywhere, and the chosen period lives in mChooseTimes' tag, so validation, saving and
 * submitting all read the same value.
 */
package com.jallatro.order.module.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ReservePeriodInfo;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.view.window.BusiTypeChooseWindow;
import com.jallatro.order.module.order.view.window.ReservateTimesWindow;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单录入-模板详情
 */
@Route(path = "/order/order/activity/create_order", name = "\u5de5\u5355\u5f55\u5165-\u6a21\u677f\u8be6\u60c5")
public class CreateOrderActivity extends BaseTemplateActivityV2 implements LoadFinishListener {
    /**
     * Extra key for the parcelable template info; without it initDatas shows a tip and closes the
     * page.
     */
    public static final String SERVICE_INFO = "service_info";
    /**
     * Extra key for the source type read into mLocalLogicType; 1 is used when it is absent.
     */
    public static final String BUSI_TYPE = "busi_type";
    /**
     * Extra key for source-specific data: a DeviceInfo for types 4 and 41, a PatrolSpotItem for
     * type 6, and an instance id String for 777 and 778.
     */
    public static final String OTHER_EXTRA = "other_extra";
    /**
     * Extra key for an organ id that, when non-empty, replaces the user's job community id in most
     * requests.
     */
    public static final String ORGAN_ID = "organ_id";
    //对应跳转来源
    private ServiceTemplateInfoV2 mServiceInfo;
    /**
     * Business type chosen by the user or restored from the local detail; submit is refused while
     * it is null.
     */
    private ServiceSubTemplateInfoV2 mSubServiceInfo;
    /**
     * Source type that selects the branches: 1, 777 and 778 keep local drafts, while 4, 41 and 6
     * trigger a follow-up callback after submit.
     */
    private int mLocalLogicType;
    /**
     * Untyped source data whose real type depends on mLocalLogicType, cast at each use.
     */
    private Object mOtherData;
    //预约时间相关
    private ArrayList<ReservePeriodInfo> mReservePeriodList;
    /**
     * Created on the first open of the period chooser and then reused, with only its selection
     * refreshed before each show.
     */
    private ReservateTimesWindow mReservateTimesWindow;
    //UI
    private TextView mChooseBusiType;
    private TextView mChooseDate;
    /**
     * Its tag holds the selected ReservePeriodInfo read by validation, saving and submit; every
     * path sets or clears text and tag together.
     */
    private TextView mChooseTimes;
    //加急
    private boolean mIsUrgent = false;
    private String mOtherOrganId;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_input_detail;
    }

    @Override
    protected void initSelfContainView() {
        initGroupLinearLayout(R.id.contain);
        initSubmitBtn(R.id.submit);
        findViewById(R.id.LButton).setOnClickListener(this);
        mChooseBusiType = (TextView) findViewById(R.id.busiType);
        mChooseDate = (TextView) findViewById(R.id.chooseDate);
        mChooseTimes = (TextView) findViewById(R.id.chooseTimes);
        mChooseBusiType.setOnClickListener(this);
        mChooseDate.setOnClickListener(this);
        mChooseTimes.setOnClickListener(this);
        findViewById(R.id.urgent_tv).setOnClickListener(this);
        findViewById(R.id.urgent_iv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mServiceInfo = bundle.getParcelable(SERVICE_INFO);
            // Defaults to 1, the plain input source, so a launch without a type still keeps
            // drafts.
            mLocalLogicType = bundle.getInt(BUSI_TYPE, 1);
            mOtherData = bundle.get(OTHER_EXTRA);
            mOtherOrganId = bundle.getString(ORGAN_ID);
            // Same three types for which getTemplateType returns "input"; onDestroy saves a draft
            // only when both agree.
            mIsNeedSaveData = 1 == mLocalLogicType
                    || 777 == mLocalLogicType
                    || 778 == mLocalLogicType;

            // Without a template nothing can be loaded or submitted, so the page closes right
            // away.
            if (mServiceInfo == null) {
                show(R.string.order_template_info_empty_tip);
                finish();
            } else {
                // Reservation controls stay hidden unless isBespeak is 1; the same test gates the
                // date and period checks on submit and the reservation fields sent or saved.
                if (1 == mServiceInfo.isBespeak) {
                    findViewById(R.id.reservateLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.select_date_ll).setVisibility(View.VISIBLE);
                }
                ((TextView) findViewById(R.id.title)).setText(mServiceInfo.aliasName);
                requestTemplateDetailData();
            }
        }
    }

    @Override
    protected void requestTemplateDetailData() {
        if (mServiceInfo != null) {
            // The dialog stays up until the rendered form reports back through
            // loadFinishCallBackToAct or an error branch dismisses it.
            showLoadingDialog();
            if (NetworkUtils.isAvailableInternet(this)) {
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("templateInstId", mServiceInfo.templateInstId);
                // Organ id rule used in most requests: the passed organ id when non-empty,
                // otherwise the user's job community id.
                requestData.put("organId", TextUtils.isEmpty(mOtherOrganId) ? UserInfoPreferences.getInstance().getJobCommunityId() : mOtherOrganId);
                processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SERV_FORMLIST, new JSONObject(requestData).toString());
            } else {
                // Offline, the form is read straight from the locally stored copy.
                requestTemplateDetailLocalData();
            }
        }
    }

    /**
     * Reads the form, any saved draft and its business type from the local store; it is also the
     * step after a successful network query, so the display always comes from local data. Device
     * sources add their equipment fields and 777/778 add the instance id so the matching stored
     * record is used.
     */
    private void requestTemplateDetailLocalData() {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("templateInstId", mServiceInfo.templateInstId);
        if (41 == mLocalLogicType
                || 4 == mLocalLogicType) {
            if (mOtherData != null) {
                // mOtherData is cast to DeviceInfo for these types, so another object here would
                // fail the cast.
                requestData.put("equipment", ((DeviceInfo) mOtherData).code);
                requestData.put("equipmentName", ((DeviceInfo) mOtherData).name);
                requestData.put("equipmentPositon", ((DeviceInfo) mOtherData).address);
            }
        } else if (777 == mLocalLogicType
                || 778 == mLocalLogicType) {
            // The extra is cast to String; a missing extra is put as null.
            requestData.put("instId", (String) mOtherData);
        }
        processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SERV_FORMLIST_DB, requestData);
    }

    @Override
    protected boolean beforeSubmitDataForTemplate() {
        boolean bool = false;
        if (mServiceInfo == null) {
            show(R.string.order_template_info_empty_tip);
        } else if (mSubServiceInfo == null) {
            show(R.string.order_category_hint);
        } else {
            //预约判断
            if (1 == mServiceInfo.isBespeak) {
                String date = mChooseDate.getText().toString();
                if (TextUtils.isEmpty(date)) {
                    show(R.string.order_choose_date_hint);
                    return bool;
                } else {
                    // The date text is turned into a timestamp and compared with the current one,
                    // so a past date is refused before the period is looked at.
                    long diff = TimeUtil.strToTimestamps(date);
                    long today = TimeUtil.getCurrentTimeStamps();
                    if (diff < today) {
                        show(R.string.order_bespeak_date_tip);
                        return bool;
                    }
                }
                ReservePeriodInfo info = (ReservePeriodInfo) mChooseTimes.getTag();
                if (info == null || TextUtils.isEmpty(info.code)) {
                    show(R.string.order_reservate_times_hint);
                    return bool;
                } else {
                    long diff = TimeUtil.strToTimestamps(date);
                    // endTime is an offset added to the date's timestamp and compared with
                    // System.currentTimeMillis; e.g. for today's date and an endTime of 12 hours,
                    // at 14:00 the sum is already past and the submit is refused.
                    long chooseEndTime = diff + info.endTime;
                    if (System.currentTimeMillis() > chooseEndTime) {
                        show(R.string.order_bespeak_period_tip);
                        return bool;
                    }
                }
            }
            setLoadingDialogMessage(R.string.submiting);
            // Not cancelable, so the user cannot dismiss it mid-submit and start a second request.
            setLoadingDialogCanelable(false);
            showLoadingDialog();
            bool = true;
        }
        return bool;
    }

    @Override
    protected void requestSubmitTemplate(JSONArray userInputJson) {
        //离线录入只保存到本地
        if (mLocalLogicType == 778) {
            // The local save then ends the page through the SAVE_USER_DATA_FOR_INPUT branch of
            // onProcessSuccessResult.
            saveUserFillFormData();
        } else {
            mRequestData = new JSONObject();
            try {
                mRequestData.put("organId", TextUtils.isEmpty(mOtherOrganId) ? UserInfoPreferences.getInstance().getJobCommunityId() : mOtherOrganId);
                mRequestData.put("templateId", mServiceInfo.templateId);
                mRequestData.put("templateInstId", mServiceInfo.templateInstId);
                mRequestData.put("userId", UserInfoPreferences.getInstance().getUserId());
                mRequestData.put("busiTypeId", mSubServiceInfo.busiTypeId);
                // variables carries the user's filled fields as a JSON array.
                mRequestData.put("variables", userInputJson);
                if (1 == mServiceInfo.isBespeak) {
                    mRequestData.put("bespeakDate", mChooseDate.getText().toString());
                    if (mChooseTimes.getTag() != null) {
                        // Only the period's code is sent, not its name.
                        mRequestData.put("bespeakTimes", ((ReservePeriodInfo) mChooseTimes.getTag()).code);
                    }
                }
                if (mIsUrgent) {
                    mRequestData.put("isUrgent", "1");
                } else {
                    mRequestData.put("isUrgent", "0");
                }
                Logger.e(mRequestData.toString());
                // The answer is handled in the SUBMIT_ORDER branch of onProcessSuccessResult.
                processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.SUBMIT_ORDER, mRequestData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error nothing is sent; only the loading dialog is closed.
                dismissLoadingDialog();
            }
        }
    }

    @Override
    protected void saveUserFillFormData() {
        if (mServiceInfo != null) {
            List<CommonInputDataInfo> userDatas = getUserFillFormData();
            if (userDatas != null && userDatas.size() > 0) {
                HashMap<String, Object> requestData = new HashMap<>();
                requestData.put("templateInstId", mServiceInfo.templateInstId);
                // An empty string stands for no chosen business type, so a draft can be saved
                // before one is picked.
                requestData.put("busiTypeId", mSubServiceInfo == null ? "" : mSubServiceInfo.busiTypeId);
                requestData.put("formList", userDatas);
                if (1 == mServiceInfo.isBespeak) {
                    requestData.put("bespeakDate", mChooseDate.getText().toString());
                    if (mChooseTimes.getTag() != null) {
                        // The whole period is stored as JSON, unlike submit, which sends only its
                        // code; the local detail later returns it as a ReservePeriodInfo under
                        // bespeakTimes.
                        requestData.put("bespeakTimesCode", ((ReservePeriodInfo) mChooseTimes.getTag()).toJsonString());
                    }
                }
                // && binds tighter than ||, so instId is added for any 777 source, and for 778
                // only when the extra is a String.
                if (mLocalLogicType == 777 || mLocalLogicType == 778 && mOtherData instanceof String) {
                    requestData.put("instId", mOtherData);
                }
                processLocalAction(OrderProcessorV2.getInstance(), OrderRequestSetting.SAVE_USER_DATA_FOR_INPUT, requestData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LButton) {
            finish();
        } else if (R.id.submit == v.getId()) {
            if (!isDoubleRequest()) {
                submitDataForTemplate();
            }
        } else if (R.id.busiType == v.getId()) {
            if (!isDoubleRequest()) {
                // Nothing opens when the template carries no sub-template list.
                if (mServiceInfo != null && mServiceInfo.subTemplateInfoV2s != null) {
                    BusiTypeChooseWindow window = new BusiTypeChooseWindow(this, new BusiTypeChooseWindow.SelectBusiTypeListener() {
                        @Override
                        public void callBackFromBusiType(ServiceSubTemplateInfoV2 info) {
                            // Picking the already selected business type leaves the state
                            // unchanged.
                            if (mSubServiceInfo == null || !info.busiTypeId.equals(mSubServiceInfo.busiTypeId)) {
                                mSubServiceInfo = info;
                                mChooseBusiType.setText(info.busiName);
                            }
                        }
                    }, mServiceInfo.subTemplateInfoV2s, mSubServiceInfo == null ? null : mSubServiceInfo.busiTypeId);
                    window.showWindow();
                }
            }
        } else if (R.id.chooseDate == v.getId()) {
            if (!isDoubleRequest()) {
                //创建时间日期选择器
                CustomNumPickerDialog numPickerDialog = new CustomNumPickerDialog(this, findString(R.string.order_choose_date_title), PickerEnum.YYYYMMDD, new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month, String day, String hour, String min) {
                        String result = year + "-" + month + "-" + day;
                        // Only today or later is accepted; any other date shows the bespeak date
                        // tip and keeps the old value.
                        if (TimeUtil.isAfterAndToday(result)) {
                            //重置
                            mChooseDate.setText(result);
                            // A period chosen earlier may already have ended on the new date; e.g.
                            // switching to today at 14:00 with a period whose endTime is 12 hours
                            // clears it, so the user must pick again.
                            ReservePeriodInfo periodInfo = (ReservePeriodInfo) mChooseTimes.getTag();
                            if (periodInfo != null) {
                                long diff = TimeUtil.strToTimestamps(result);
                                long chooseEndTime = diff + periodInfo.endTime;
                                if (System.currentTimeMillis() > chooseEndTime) {
                                    mChooseTimes.setText("");
                                    mChooseTimes.setTag(null);
                                }
                            }
                        } else {
                            show(R.string.order_bespeak_date_tip);
                        }
                    }
                }, mChooseDate.getText().toString());
                numPickerDialog.show();
            }
        } else if (R.id.chooseTimes == v.getId()) {
            if (!isDoubleRequest()) {
                if (mReservateTimesWindow == null) {
                    mReservateTimesWindow = new ReservateTimesWindow(this, new ReservateTimesWindow.SelectReservateTimeListener() {

                        @Override
                        public void callBackFromReservateTime(ReservePeriodInfo info) {
                            mChooseTimes.setText(info.name);
                            mChooseTimes.setTag(info);
                        }
                    });
                }
                // Passes the periods, the current choice and the date's timestamp so the window
                // can mark the choice against that date; the list is still null if the options
                // request has not returned.
                mReservateTimesWindow.setSelectedId(mReservePeriodList, (ReservePeriodInfo) mChooseTimes.getTag(), TimeUtil.strToTimestamps(mChooseDate.getText().toString()));
                mReservateTimesWindow.showWindow();
            }
        } else if (R.id.urgent_iv == v.getId()) {
            // Flips the flag and swaps the icon between its open and closed images.
            if (mIsUrgent) {
                mIsUrgent = false;
                ((ImageView) findViewById(R.id.urgent_iv)).setImageResource(R.drawable.btn_handle_close);
            } else {
                mIsUrgent = true;
                ((ImageView) findViewById(R.id.urgent_iv)).setImageResource(R.drawable.btn_handle_open);
            }
        } else if (R.id.urgent_tv == v.getId()) {
            // The label only explains urgency in a dialog; the icon is what toggles it.
            showUrgentTipDialog();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest iRequest, IResponse iResponse) {
        super.onProcessSuccessResult(iRequest, iResponse);
        if (OrderRequestSetting.QUERY_SERV_FORMLIST == iRequest.getActionId()) {//请求详情
            if (iResponse.getResultCode() == 0) {
                // A successful network query is followed by the local read, so the form is always
                // rendered from local data.
                requestTemplateDetailLocalData();
            } else {
                dismissLoadingDialog();
                show(iResponse.getResultDesc());
            }
        } else if (OrderRequestSetting.QUERY_SERV_FORMLIST_DB == iRequest.getActionId()) {//本地请求详情
            if (iResponse.getResultCode() == 0 && iResponse.getResultData() != null) {
                HashMap<String, Object> responseData = (HashMap<String, Object>) iResponse.getResultData();
                // Saved business type of a draft; null or empty when none was stored.
                String busiTypeId = (String) responseData.get("busiTypeId");
                //遍历子模板找到对应业务类型模板[为空且只有一个子模板时默认取该子模板]
                if (mServiceInfo != null && mServiceInfo.subTemplateInfoV2s != null) {
                    if (1 == mServiceInfo.isBespeak) {
                        if(NetworkUtils.isAvailableInternet(this)){
                            // Period options are requested only online; offline the list stays
                            // null.
                            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.GET_BESPEAK_OPTION, null);
                        }
                    }
                    // Selects the sub-template matching the saved id; with no saved id it falls
                    // back to the only sub-template, e.g. a list of one is selected while a list
                    // of three leaves nothing chosen and the user must pick.
                    int index = 0;
                    for (ServiceSubTemplateInfoV2 item : mServiceInfo.subTemplateInfoV2s) {
                        if (!TextUtils.isEmpty(busiTypeId)) {
                            if (busiTypeId.equals(item.busiTypeId)) {
                                mSubServiceInfo = item;
                                break;
                            }
                        } else {
                            // index is 0 only on the first pass, so this selects the first item
                            // just when the list has exactly one entry.
                            if (index == 0 && 1 == mServiceInfo.subTemplateInfoV2s.size()) {
                                mSubServiceInfo = item;
                                break;
                            }
                        }
                        index++;
                    }
                }
                if (mSubServiceInfo != null) {
                    mChooseBusiType.setText(mSubServiceInfo.busiName);
                }
                //预约信息
                String bespeakDate = (String) responseData.get("bespeakDate");
                if (!TextUtils.isEmpty(bespeakDate)) {
                    mChooseDate.setText(bespeakDate);
                } else {
                    // With no saved date the current date fills the field, so a bespeak form
                    // starts on today.
                    mChooseDate.setText(TimeUtil.getCurrentDate_yyyyMd());
                }
                // The local store returns the period already as a ReservePeriodInfo; without one
                // the period field is cleared.
                ReservePeriodInfo info = (ReservePeriodInfo) responseData.get("bespeakTimes");
                if (info != null) {
                    mChooseTimes.setText(info.name);
                    mChooseTimes.setTag(info);
                } else {
                    mChooseTimes.setText("");
                    mChooseTimes.setTag(null);
                }
                ArrayList templates = (ArrayList) responseData.get("formList");
                // This activity is passed as the LoadFinishListener, so rendering completes in
                // loadFinishCallBackToAct.
                initTemplateView(templates, new TemplateDealTheme(this, new JallatroPageInterface()), this);
            } else {
                dismissLoadingDialog();
                show(iResponse.getResultDesc());
            }
        } else if (OrderRequestSetting.SUBMIT_ORDER == iRequest.getActionId()) {
            if (iResponse.getResultCode() == 0) {
                // Clearing this stops onDestroy from saving a draft of a form that was already
                // submitted.
                mIsNeedSaveData = false;
                if (6 == mLocalLogicType) {
                    if (mOtherData != null) {
                        HashMap<String, String> requestData = new HashMap<>();
                        // Patrol source: the new order id from the result is linked to the spot
                        // and patrol instance; the return keeps the loading dialog up until the
                        // callback's answer closes the page.
                        requestData.put("spotInstId", ((PatrolSpotItem) mOtherData).spotInstId);
                        requestData.put("patrolInstId", ((PatrolSpotItem) mOtherData).patrolInstId);
                        requestData.put("organId", TextUtils.isEmpty(mOtherOrganId) ? UserInfoPreferences.getInstance().getJobCommunityId() : mOtherOrganId);
                        requestData.put("userId", UserInfoPreferences.getInstance().getUserId());
                        requestData.put("orderId", (String) iResponse.getResultData());
                        processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.REPAIR_ORDER_CALL_BACK, new JSONObject(requestData).toString());
                        return;
                    }
                } else if (4 == mLocalLogicType) {
                    if (mOtherData != null) {
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("code", "creatEquipmentRepairOrderCallBack");
                            // This callback always uses the job community id, not mOtherOrganId.
                            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
                            requestJson.put("serviceOrderId", iResponse.getResultData());
                            requestJson.put("equipmentInstCode", ((DeviceInfo) mOtherData).code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HashMap<String, String> requestData = new HashMap<>();
                        // The JSON is sent as a string inside a map under requestJson, while the
                        // patrol and plan callbacks send a JSON string directly.
                        requestData.put("requestJson", requestJson.toString());
                        processNetAction(DeviceProcessor.getInstance(), DeviceSetting.REPAIR_ORDER_CALL_BACK, requestData);
                        return;
                    }
                } else if (41 == mLocalLogicType) {
                    if (mOtherData != null) {
                        //关联工单与计划关系
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("code", "savePlanOrderRel");
                            requestJson.put("organId", TextUtils.isEmpty(mOtherOrganId) ? UserInfoPreferences.getInstance().getJobCommunityId() : mOtherOrganId);
                            requestJson.put("serviceType", mSubServiceInfo != null ? mSubServiceInfo.busiTypeId : "");
                            requestJson.put("serviceTypeName", mSubServiceInfo != null ? mSubServiceInfo.busiName : "");
                            requestJson.put("serviceOrderId", iResponse.getResultData());
                            requestJson.put("planDetailId", mOtherData != null ? ((DeviceInfo) mOtherData).planDetailId : "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        processNetAction(DeviceProcessor.getInstance(), DeviceSetting.DEVICE_TASK_ORDER_CALL_BACK, requestJson.toString());
                        return;
                    }
                } else if (777 == mLocalLogicType || 778 == mLocalLogicType) {
                    // Offline and draft sources hand the new order id back to the caller as
                    // extra_data1 with RESULT_OK.
                    dismissLoadingDialog();
                    show(iResponse.getResultDesc());
                    Intent intent = getIntent();
                    intent.putExtra("extra_data1", (String) iResponse.getResultData());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                } else {
                    dismissLoadingDialog();
                    show(iResponse.getResultDesc());
                    finish();
                    return;
                }
            }
            // Reached on a failed submit, or on success for types 6, 4 and 41 when mOtherData is
            // null; the page stays open and the submit button is enabled again.
            dismissLoadingDialog();
            show(iResponse.getResultDesc());
            setSubmitBtnEnable(true);
        } else if (PatrolRequestSetting.REPAIR_ORDER_CALL_BACK == iRequest.getActionId() || DeviceSetting.REPAIR_ORDER_CALL_BACK == iRequest.getActionId()) {
            // The follow-up callback is the last step, so the page closes whatever its result
            // code.
            dismissLoadingDialog();
            show(iResponse.getResultDesc());
            setSubmitBtnEnable(true);
            finish();
        } else if (OrderRequestSetting.SAVE_USER_DATA_FOR_INPUT == iRequest.getActionId()) {
            dismissLoadingDialog();
            // Skipped while the page is finishing, which covers the save started by onDestroy, so
            // no message appears then.
            if (!isFinishing()) {
                if (778 == mLocalLogicType) {
                    // For 778 a local save is the whole submit, so it reports success to the
                    // caller and closes.
                    show(R.string.save_for_recify_offline);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    show(R.string.save_for_upload_fail);
                }
            }
        } else if (OrderRequestSetting.GET_BESPEAK_OPTION == iRequest.getActionId()) {
            // An already chosen period is kept; otherwise the first period whose end is still
            // ahead on the chosen date is preselected, e.g. at 14:00 today with endTimes of 12 and
            // 18 hours, the 18-hour one is picked.
            mReservePeriodList = (ArrayList<ReservePeriodInfo>) iResponse.getResultData();
            String currentDate = mChooseDate.getText().toString();
            if (!TextUtils.isEmpty(currentDate)) {
                if (mChooseTimes.getTag() == null) {
                    if (mReservePeriodList != null && mReservePeriodList.size() > 0) {
                        //预约信息
                        long diff = TimeUtil.strToTimestamps(currentDate);
                        long now = System.currentTimeMillis();
                        for (ReservePeriodInfo time : mReservePeriodList) {
                            if (now > diff + time.endTime) {
                                continue;
                            }
                            mChooseTimes.setText(time.name);
                            mChooseTimes.setTag(time);
                            break;
                        }
                    }
                }
            }
        } else if (DeviceSetting.DEVICE_TASK_ORDER_CALL_BACK == iRequest.getActionId()) {
            dismissLoadingDialog();
            show(iResponse.getResultDesc());
            setSubmitBtnEnable(true);
            finish();
        }
    }

    @Override
    public void onProcessFailResult(IRequest iRequest, IResponse iResponse) {
        // A failed network detail query falls back to local data instead of the base failure
        // handling.
        if (OrderRequestSetting.QUERY_SERV_FORMLIST == iRequest.getActionId()) {
            requestTemplateDetailLocalData();
        } else {
            super.onProcessFailResult(iRequest, iResponse);
        }
        // A failed follow-up callback still closes the page, since it is only sent after the order
        // itself was created.
        if (PatrolRequestSetting.REPAIR_ORDER_CALL_BACK == iRequest.getActionId() || DeviceSetting.REPAIR_ORDER_CALL_BACK == iRequest.getActionId() || DeviceSetting.DEVICE_TASK_ORDER_CALL_BACK == iRequest.getActionId()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //退出活动时保存数据
        if (getTemplateType() != null && mIsNeedSaveData) {
            saveUserFillFormData();
        }
    }

    @Override
    protected String getTemplateType() {
        //对于设备和巡检 [保存数据类型为null]
        if (1 == mLocalLogicType
                || 777 == mLocalLogicType
                || 778 == mLocalLogicType) {
            // A non-null result is what allows onDestroy to save a draft.
            return "input";
        }
        return null;
    }

    @Override
    public void loadFinishCallBackToAct(boolean isShowdata, TemplateViewInfo info) {
        dismissLoadingDialog();
        setSubmitBtnVisibility(isShowdata ? View.VISIBLE : View.GONE);
    }

    /**
     * Info dialog with a single acknowledge button; it does not change mIsUrgent.
     */
    private void showUrgentTipDialog() {
        JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(this);
        builder.title(R.string.order_urgent_tip)
                .content(R.string.order_urgent_tip_content)
                .rbtn(R.string.order_i_know)
                .build()
                .show();
    }
}
