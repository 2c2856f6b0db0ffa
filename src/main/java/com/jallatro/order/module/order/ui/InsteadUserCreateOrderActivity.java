/*
 * Records an order for the customer passed in the extras: it reads a service template and an owner
 * entity, requests that template's form list and renders it through the inherited template views,
 * reporting back through loadFinishCallBackToAct. When the service has isBespeak == 1, the form
 * response also fills today's date and requests the period options, and the first period whose end
 * has not yet passed is preselected. Submitting runs beforeSubmitDataForTemplate's checks, then
 * requestSubmitTemplate builds the JSON body from mServiceInfo, mUserInfo, the date text, the
 * period stored as the tag of mChooseTimes and the urgent flag. On success a dialog either routes
 * to the owner query page with FLAG_ACTIVITY_CLEAR_TOP or just closes.
 */
package com.jallatro.order.module.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NetworkUtils;
import com.framework.router.launcher.ARouter;
import com.framework.template.listener.LoadFinishListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.picker.num.CustomNumPickerDialog;
import com.framework.view.picker.num.PickerEnum;
import com.jallatro.base.config.theme.TemplateDealTheme;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.base.BaseTemplateActivityV2;
import com.jallatro.order.base.JallatroPageInterface;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ReservePeriodInfo;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.view.window.BusiTypeChooseWindow;
import com.jallatro.order.module.order.view.window.ReservateTimesWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 代录单
 */
public class InsteadUserCreateOrderActivity extends BaseTemplateActivityV2 implements LoadFinishListener {

    private TextView mChooseBusiType;

    private TextView mChooseDate;

    private TextView mChooseTimes;

    /**
     * Created on the first tap on the period row and reused afterwards, with its data refreshed
     * before each show.
     */
    private ReservateTimesWindow mReservateTimesWindow;

    /**
     * Filled by the GET_BESPEAK_OPTION response; it stays null until then, and is also what the
     * period window receives.
     */
    private ArrayList<ReservePeriodInfo> mReservePeriodList;

    /**
     * Flipped by taps on urgent_iv and sent as "1" or "0" in the isUrgent field of the submit
     * body.
     */
    private boolean mIsUrgent =false;

    /**
     * Comes from the SERVICE_INFO extra; its hasChoosedBusiType is replaced in place when another
     * business type is picked and is read again at validation and submit.
     */
    public ServiceTemplateInfoV2 mServiceInfo;

    /**
     * The customer's organId, or the job community id from UserInfoPreferences when that is empty;
     * used by both the form query and the submit.
     */
    private String mOragnId;

    private OwnerInfoEntity mUserInfo;

    /**
     * Extra keys this screen reads: a Parcelable template under SERVICE_INFO and a Serializable
     * OwnerInfoEntity under OTHER_EXTRA.
     */
    public static final String SERVICE_INFO="service_info";
    public static final String OTHER_EXTRA="other_extra";

    @Override
    protected int bindLayoutId() {
        return R.layout.order_instead_input_detail;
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
        // With no extras at all nothing is requested and the screen stays blank; with a template
        // but no user, the views are left unfilled and no form is loaded either.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
           mServiceInfo = bundle.getParcelable(SERVICE_INFO);
           mUserInfo = (OwnerInfoEntity) bundle.getSerializable(OTHER_EXTRA);
           // A missing template is the only case that closes the screen at once.
           if(mServiceInfo == null) {
               show(R.string.order_template_info_empty_tip);
               finish();
           }else if(mUserInfo == null) {
               // 暂无用户信息
           }else{
               // Only bespeak services reveal the reservation and date rows; the other services
               // never set them visible here.
               if(mServiceInfo.isBespeak == 1){
                   findViewById(R.id.reservateLayout).setVisibility(View.VISIBLE);
                   findViewById(R.id.select_date_ll).setVisibility(View.VISIBLE);
               }

               mChooseBusiType.setText(mServiceInfo.hasChoosedBusiType==null?"":mServiceInfo.hasChoosedBusiType.busiName);
               ((TextView)findViewById(R.id.name)).setText(mUserInfo.custName);
               ((TextView)findViewById(R.id.tel)).setText(mUserInfo.custPhoneForShow);
               ((TextView)findViewById(R.id.addr)).setText(mUserInfo.houseName);
               ((TextView)findViewById(R.id.title)).setText(mServiceInfo.aliasName);
               // mUserInfo is already known to be non-null in this branch, so only an empty
               // organId leads to the fallback.
               mOragnId = (mUserInfo == null || TextUtils.isEmpty(mUserInfo.organId))?UserInfoPreferences.getInstance().getJobCommunityId():mUserInfo.organId;
               requestTemplateDetailData();
           }

        }
    }

    @Override
    protected void requestTemplateDetailData() {
        // Without a template no request goes out and no loading dialog is shown.
        if(mServiceInfo != null){
            showLoadingDialog();
            HashMap<String,String> requestData = new HashMap<String, String>();
            requestData.put("templateInstId",mServiceInfo.templateInstId);
            requestData.put("organId",mOragnId);
            // The local_ fields are sent as empty strings when the user has no house id or name,
            // so the keys are always present.
            requestData.put("local_houseId",(mUserInfo != null && !TextUtils.isEmpty(mUserInfo.houseId))?mUserInfo.houseId:"");
            requestData.put("local_houseInfo",(mUserInfo != null && !TextUtils.isEmpty(mUserInfo.houseName))?mUserInfo.houseName:"");
            // The reply comes back in onProcessSuccessResult under AGENT_QUERY_SERV_FORMLIST.
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.AGENT_QUERY_SERV_FORMLIST,new JSONObject(requestData).toString());
        }
    }

    @Override
    protected boolean beforeSubmitDataForTemplate() {
        // Checks run in a fixed order (template, user, business type, then the bespeak date and
        // period), and only the first failure is shown before returning false.
        boolean willSubmit = false;
        if(mServiceInfo == null){
            show(R.string.order_template_info_empty_tip);
        }else if(mUserInfo == null){
            show(R.string.user_info_empty_tip);
        }else if(mServiceInfo.hasChoosedBusiType == null){
            show(R.string.order_category_hint);
        }else{
            if(1 == mServiceInfo.isBespeak){
                String choosedDate = mChooseDate.getText().toString();
                if(TextUtils.isEmpty(choosedDate)){
                    show(R.string.order_choose_date_hint);
                    return willSubmit;
                }

                // A chosen date whose timestamp is below TimeUtil's current timestamp is rejected
                // before the period is looked at.
                long choosedDateLong = TimeUtil.strToTimestamps(choosedDate);
                long currentDateLong = TimeUtil.getCurrentTimeStamps();
                if(choosedDateLong < currentDateLong){
                    show(R.string.order_bespeak_date_tip);
                    return willSubmit;
                }

                // The tag holds the ReservePeriodInfo set by the period window or by the automatic
                // pick; a period with an empty code counts as none.
                ReservePeriodInfo choosedT = (ReservePeriodInfo) mChooseTimes.getTag();
                if(choosedT ==null || TextUtils.isEmpty(choosedT.code)){
                    show(R.string.order_reservate_times_hint);
                    return willSubmit;
                }

                // endTime is added to the date's timestamp and compared with
                // System.currentTimeMillis, so with date timestamp D and endTime E the order is
                // refused once now exceeds D + E, even if the date itself is today.
                long choosedEndTime = choosedDateLong + choosedT.endTime;
                long nowTime = System.currentTimeMillis();
                if(nowTime > choosedEndTime){
                    show(R.string.order_bespeak_period_tip);
                    return willSubmit;
                }

            }
            // The dialog is made non-cancelable so it stays up until the submit response or a JSON
            // error dismisses it.
            setLoadingDialogMessage(R.string.submiting);
            setLoadingDialogCanelable(false);
            showLoadingDialog();
            willSubmit = true;
        }
        return willSubmit;
    }

    @Override
    protected void saveUserFillFormData() {

    }

    @Override
    protected void requestSubmitTemplate(JSONArray userInputJson) {
        // mRequestData is inherited and replaced on every submit.
        mRequestData = new JSONObject();
        try {
            mRequestData.put("organId",mOragnId);
            // mUserInfo and hasChoosedBusiType are dereferenced without checks because
            // beforeSubmitDataForTemplate already refused to continue when either was null.
            mRequestData.put("communityName",mUserInfo.communityName);
            mRequestData.put("templateId",mServiceInfo.templateId);
            mRequestData.put("busiTypeId",mServiceInfo.hasChoosedBusiType.busiTypeId);
            mRequestData.put("templateInstId",mServiceInfo.templateInstId);
            mRequestData.put("userId",UserInfoPreferences.getInstance().getUserId());
            // Missing ids and house name are sent as empty strings instead of being left out.
            mRequestData.put("custId",TextUtils.isEmpty(mUserInfo.custId)?"":mUserInfo.custId);
            mRequestData.put("houseId",TextUtils.isEmpty(mUserInfo.houseId)?"":mUserInfo.houseId);
            mRequestData.put("houseInfo",TextUtils.isEmpty(mUserInfo.houseName)?"":mUserInfo.houseName);
            mRequestData.put("contactName",mUserInfo.custName);
            mRequestData.put("contactTel",mUserInfo.custPhone);
            // The cast of the tag relies on the validation above having ensured a period with a
            // code for bespeak services.
            if(1 == mServiceInfo.isBespeak){
                mRequestData.put("bespeakDate",mChooseDate.getText().toString());
                mRequestData.put("bespeakTimes",((ReservePeriodInfo) mChooseTimes.getTag()).code);
            }
            // userInputJson is the array of form answers passed in, stored as a nested JSON array
            // under variables.
            mRequestData.put("variables",userInputJson);
            if(mIsUrgent){
                mRequestData.put("isUrgent","1");
            }else{
                mRequestData.put("isUrgent","0");
            }
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.AGENT_SUBMIT_ORDER,mRequestData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    @Override
    public void loadFinishCallBackToAct(boolean isSuccess,TemplateViewInfo templateViewInfo) {
        // Called once the template views finish building; the dialog opened by the form request
        // closes here, and the submit button is hidden when the build failed.
        dismissLoadingDialog();
        setSubmitBtnVisibility(isSuccess?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(R.id.LButton == v.getId()){
                finish();
        }else if(R.id.submit == v.getId()){
            // Submit, business type, date and period taps only act when isDoubleRequest() returns
            // false.
            if(!isDoubleRequest()){
                submitDataForTemplate();
            }
        } else if(R.id.busiType == v.getId()){
            // The chooser only opens once the template carries a sub-template list, and it is told
            // the current busiTypeId so it can mark it.
            if(!isDoubleRequest() && mServiceInfo != null && mServiceInfo.subTemplateInfoV2s != null){
                /** 选择业务小类 */
                BusiTypeChooseWindow window = new BusiTypeChooseWindow(this, new BusiTypeChooseWindow.SelectBusiTypeListener() {
                    @Override
                    public void callBackFromBusiType(ServiceSubTemplateInfoV2 subTemplateInfo) {
                        // Picking the business type that is already chosen, matched by busiTypeId,
                        // changes nothing.
                        if(mServiceInfo != null && (mServiceInfo.hasChoosedBusiType ==null ||!mServiceInfo.hasChoosedBusiType.busiTypeId.equals(subTemplateInfo.busiTypeId))){
                            mServiceInfo.hasChoosedBusiType = subTemplateInfo;
                            mChooseBusiType.setText(subTemplateInfo.busiName);
                        }
                    }
                },mServiceInfo.subTemplateInfoV2s,mServiceInfo.hasChoosedBusiType==null?null:mServiceInfo.hasChoosedBusiType.busiTypeId);
                window.showWindow();
            }
        } else if(R.id.chooseDate == v.getId()){
            if(!isDoubleRequest()){
                // The picker opens on the date text currently shown, which may be empty.
                new CustomNumPickerDialog(this, findString(R.string.order_choose_date_title), PickerEnum.YYYYMMDD, new CustomNumPickerDialog.NumPickerListener() {
                    @Override
                    public void timeSelectedCallBack(String year, String month,
                                                     String day, String hour,
                                                     String minute) {
                        // The picker values are joined as year-month-day, the same text later
                        // parsed by strToTimestamps and sent as bespeakDate.
                        String choosedDateStr = year+"-"+month+"-"+day;
                        // Dates rejected by isAfterAndToday leave the previous date and period
                        // untouched.
                        boolean isRight = TimeUtil.isAfterAndToday(choosedDateStr);
                        if(isRight){
                            mChooseDate.setText(choosedDateStr);
                            // After a new date is set, a chosen period that has already ended on
                            // that date is cleared, using the same D + E rule as submit.
                            ReservePeriodInfo choosedT = (ReservePeriodInfo) mChooseTimes.getTag();
                            if(choosedT !=null){
                                long choosedDateLong = TimeUtil.strToTimestamps(choosedDateStr);
                                long choosedEndTime = choosedDateLong + choosedT.endTime;
                                long nowTime = System.currentTimeMillis();
                                if(nowTime > choosedEndTime){
                                    mChooseTimes.setText("");
                                    mChooseTimes.setTag(null);
                                }
                            }

                        }else{
                            show(R.string.order_bespeak_date_tip);
                        }
                    }
                }, mChooseDate.getText().toString()).show();


            }
        }else if(R.id.chooseTimes == v.getId()){
            if(!isDoubleRequest()){
                if(mReservateTimesWindow == null){
                    mReservateTimesWindow = new ReservateTimesWindow(this, new ReservateTimesWindow.SelectReservateTimeListener() {
                        @Override
                        public void callBackFromReservateTime(ReservePeriodInfo time) {
                            mChooseTimes.setText(time.name);
                            mChooseTimes.setTag(time);
                        }
                    });
                }
                // Given the period list, the current tag and the shown date's timestamp before
                // every show, so a changed date or a newly loaded list is reflected.
                mReservateTimesWindow.setSelectedId(mReservePeriodList, (ReservePeriodInfo)mChooseTimes.getTag(),TimeUtil.strToTimestamps(mChooseDate.getText().toString()));
                mReservateTimesWindow.showWindow();
            }
        }else if(R.id.urgent_iv == v.getId()){
            // Only the icon changes here; the flag is read at submit time.
            if(mIsUrgent){
                mIsUrgent =false;
                ((ImageView)findViewById(R.id.urgent_iv)).setImageResource(R.drawable.btn_handle_close);
            }else{
                mIsUrgent =true;
                ((ImageView)findViewById(R.id.urgent_iv)).setImageResource(R.drawable.btn_handle_open);
            }

        }else if(R.id.urgent_tv == v.getId()){
            // Tapping the label only explains urgency and does not toggle the flag.
            showUrgentTipDialog();
        }
    }

    /**显示紧急提示*/
    private void showUrgentTipDialog(){
        new JallatroAlertDialog.Builder(this)
                .title(R.string.order_urgent_tip)
                .content(R.string.order_urgent_tip_content)
                .rbtn(R.string.order_i_know)
                .build().show();
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The base handler runs first for every action before the cases below.
        super.onProcessSuccessResult(request, response);
        if(OrderRequestSetting.AGENT_QUERY_SERV_FORMLIST == request.getActionId()){
            if(response.getResultCode() == 0){
                // For bespeak services, period options are requested only when the network is
                // available, but the date row is always set to today.
                if(mServiceInfo != null && 1 == mServiceInfo.isBespeak){
                    if (NetworkUtils.isAvailableInternet(this)) {
                        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.GET_BESPEAK_OPTION, null);
                    }
                    mChooseDate.setText(TimeUtil.getCurrentDate_yyyyMd());
                }

                // The form list goes to initTemplateView with this activity as LoadFinishListener,
                // so the loading dialog stays until loadFinishCallBackToAct runs.
                ArrayList templateInfoList = (ArrayList) response.getResultData();

                initTemplateView(templateInfoList, new TemplateDealTheme(this,new JallatroPageInterface()),this);

            }else{
                // On a failed form query the dialog is closed here, since no template build will
                // report back.
                dismissLoadingDialog();
                show(response.getResultDesc());
            }
        }else if(OrderRequestSetting.AGENT_SUBMIT_ORDER == request.getActionId()){
            // Both outcomes close the dialog and re-enable the submit button, so a failed submit
            // can be retried.
            dismissLoadingDialog();
            setSubmitBtnEnable(true);
            if(response.getResultCode() == 0){
                ((JallatroAlertDialog.Builder) new JallatroAlertDialog.Builder(this).content(R.string.user_create_order_success).lbtn(R.string.cancel).rbtn(R.string.ok).listener(new OnDailogListener() {
                    @Override
                    public void onPositiveButton() {
                        // The owner query page is opened with FLAG_ACTIVITY_CLEAR_TOP before this
                        // screen finishes.
                        ARouter.getInstance().build("/basicservices/user/activity/owner_query").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(InsteadUserCreateOrderActivity.this);
                        finish();
                    }

                    @Override
                    public void onNegativeButton() {
                        finish();
                    }
                }).isCancelable(false)).build().show();

            }else{
                show(response.getResultDesc());
            }
        }else if(OrderRequestSetting.GET_BESPEAK_OPTION == request.getActionId()){
            // The list is kept for the period window; the result code is not checked in this
            // branch.
            mReservePeriodList = (ArrayList<ReservePeriodInfo>) response.getResultData();
            String currentDate = mChooseDate.getText().toString();
            // The first period whose end has not passed on the shown date is preselected; with
            // period ends D + E1 < now <= D + E2, the second one is chosen, and if every period
            // has ended the row stays empty.
            if(!TextUtils.isEmpty(currentDate) && mReservePeriodList !=null && mReservePeriodList.size()>0 ){
                long choosedDateLong = TimeUtil.strToTimestamps(currentDate);
                long nowTime = System.currentTimeMillis();
                Iterator<ReservePeriodInfo> iterator = mReservePeriodList.iterator();
                while(iterator.hasNext()){
                    ReservePeriodInfo time = iterator.next();
                    long choosedEndTime = choosedDateLong + time.endTime;
                    if(nowTime <= choosedEndTime){
                        mChooseTimes.setText(time.name);
                        mChooseTimes.setTag(time);
                        break;
                    }
                }
            }

        }
    }

    @Override
    protected String getTemplateType() {
        return null;
    }
}
