/*
 * Routes CommonPageInterface's navigation calls to this module's screens. Most overrides build an
 * Intent, put positional extras named extra_data1 to extra_data3 and start the target activity.
 * goIntoUseMaterielActivity uses an ARouter Postcard instead, and goIntoDetailActivity hands off
 * to OaDetailContentActivity.start. Methods that take a requestCode start their screen for a
 * result, so it returns to the caller's onActivityResult under that code; the Postcard path uses
 * the code only when operation is allowed. The order id and business type are not parameters but
 * are read from the CommonPreferences singleton, so they must be stored there before the patrol or
 * device screens open.
 */
package com.jallatro.order.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.framework.router.facade.Postcard;
import com.framework.router.launcher.ARouter;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataP;
import com.framework.template.model.init.InitDataQ;
import com.framework.template.model.init.InitDataR;
import com.framework.template.model.init.InitDataT;
import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueM;
import com.jallatro.base.config.theme.CommonPageInterface;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.module.apply.ui.BillingProcessActivity;
import com.jallatro.order.module.apply.ui.OaDetailContentActivity;
import com.jallatro.order.module.apply.ui.ResourceListActivity;
import com.jallatro.order.module.apply.ui.ResourceTimeListActivity;
import com.jallatro.order.module.device.ui.DeviceListActivityV2;
import com.jallatro.order.module.device.ui.DeviceOrRoomDetailActivity;
import com.jallatro.order.module.device.ui.ReadDeviceListActivity;
import com.jallatro.order.module.order.ui.AddPostAndUserActivity;
import com.jallatro.order.module.order.ui.LookPostUserActivity;
import com.jallatro.order.module.order.ui.SwitchBusiTypeActivity;
import com.jallatro.order.module.order.ui.pay.SelectMaterielActivity;
import com.jallatro.order.module.order.ui.pay.SelectPayServiceActivity;
import com.jallatro.order.module.order.ui.score.AssignScoreActivity;
import com.jallatro.order.module.order.ui.score.ReviewScoreActivity;
import com.jallatro.order.module.order.ui.score.ReviewScoreDetailActivity;
import com.jallatro.order.module.order.ui.score.SelectScoreActivity;
import com.jallatro.order.module.patrol.activity.PatrolRoutesActivity;

import java.util.ArrayList;

public class JallatroPageInterface extends CommonPageInterface {

    @Override
    public void goIntoPatrolActivity(Activity activity, String extrals2, boolean isAllowOper)
    {
        // The order id is not a parameter; extra_data1 carries whatever order id CommonPreferences
        // currently holds.
        Intent in = new Intent(activity, PatrolRoutesActivity.class);
        in.putExtra("extra_data1",CommonPreferences.getInstance().getOrderId());
        in.putExtra("extra_data2", extrals2);
        in.putExtra("extra_data3", isAllowOper);
        activity.startActivity(in);
    }

    @Override
    public void goIntoDeviceControlActivity(Activity activity, String extral1, boolean isAllowOper)
    {
        // When extral1 is null or empty the method returns silently: no screen opens and no error
        // is reported.
        if (!TextUtils.isEmpty(extral1))
        {
            Intent in=new Intent();
            String orderType=CommonPreferences.getInstance().getOrderBusiType();
            // Only the exact string "3000" selects ReadDeviceListActivity; null, empty or any
            // other business type goes to DeviceListActivityV2, and both receive the same three
            // extras.
            if(!TextUtils.isEmpty(orderType)&&orderType.equals("3000")){
                in.setClass(activity, ReadDeviceListActivity.class);
            }else{
                in.setClass(activity, DeviceListActivityV2.class);
            }
            in.putExtra("extra_data1", CommonPreferences.getInstance().getOrderId());
            in.putExtra("extra_data2", extral1);
            in.putExtra("extra_data3", isAllowOper);
            activity.startActivity(in);
        }
    }

    @Override
    public void goIntoUseMaterielActivity(Activity activity, boolean isAllowOper, String orderId, int requestCode)
    {
        // The target is found by router path, not by class, so this string must match the path
        // registered on the materiel screen.
        Postcard postcard = ARouter.getInstance().build("/order/warehouse/activity/use_materiel");
        postcard.withBoolean("extra_data1",isAllowOper);
        // extra_data2 is added only for a non-null orderId, so the target must cope with it being
        // absent.
        if(orderId!=null)postcard.withString("extra_data2",orderId);
        // With operation allowed the page opens for a result under requestCode; otherwise it opens
        // plainly, requestCode is ignored and no result comes back.
        if(isAllowOper){
            postcard.navigation(activity,requestCode);
        }else{
            postcard.navigation(activity);
        }
    }

    @Override
    public void goIntoDeviceDetailActivity(Activity activity, String resId)
    {
        // Only extra_data2 is set here; extra_data1 and extra_data3 are left out.
        Intent in = new Intent(activity, DeviceOrRoomDetailActivity.class);
        in.putExtra("extra_data2", resId);
        activity.startActivity(in);
    }

    @Override
    public void goIntoContactsActivity(Activity activity, String templateType, ArrayList<AttrValueC> select_contacts,
                                       boolean isSingleChoose, TemplateViewInfo itemViewInfo, int requestCode)
    {
        // itemViewInfo must be non-null because attrCode is read unconditionally. isNeedPost turns
        // true only for HANDLER_CHECKBOX, notify or NOTIFY_CHECKBOX, matched case-sensitively, so
        // an attrCode of "NOTIFY" leaves it false.
        boolean isNeedPost = false;
        if(!TextUtils.isEmpty(itemViewInfo.attrCode)){
            if("HANDLER_CHECKBOX".equals(itemViewInfo.attrCode) ||"notify".equals(itemViewInfo.attrCode) || "NOTIFY_CHECKBOX".equals(itemViewInfo.attrCode)){
                isNeedPost = true;
            }
        }
        Intent in = new Intent(activity, AddPostAndUserActivity.class);
        in.putExtra("select_contacts_extra", select_contacts);
        in.putExtra("model_extra",isSingleChoose?1:2);//1单选，2多选
        in.putExtra("is_need_post",isNeedPost);//是否显示岗位
        // The limit flag is true only when otherData is set and is Boolean true; a non-null
        // otherData of any other type fails the cast with ClassCastException.
        in.putExtra("is_need_limit",itemViewInfo.otherData!=null&&(Boolean) itemViewInfo.otherData);
        activity.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoOaResourceListActivity(Activity activityContext, String extral1, String extral2, String extral3,
            int requestCode) {
        // The three strings are passed through unchanged, in order, as extra_data1 to extra_data3.
        Intent in = new Intent(activityContext, ResourceListActivity.class);
        in.putExtra("extra_data1", extral1);
        in.putExtra("extra_data2", extral2);
        in.putExtra("extra_data3", extral3);
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoOaResourceTimeActivity(Activity activityContext, String extral1, String extral2, int requestCode) {
        Intent in = new Intent(activityContext, ResourceTimeListActivity.class);
        in.putExtra("extra_data1", extral1);
        in.putExtra("extra_data2", extral2);
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoSwitchBusiTypeList(Activity activityContext, String extral1, ArrayList<InitDataP> extral2, String extral3,  int requestCode){
        Intent in = new Intent(activityContext, SwitchBusiTypeActivity.class);
        in.putExtra("extra_data1", extral1);
        // The ArrayList goes in through putExtra's Serializable overload, so its InitDataP
        // elements must be serializable when the Intent is sent.
        in.putExtra("extra_data2", extral2);
        in.putExtra("extra_data3", extral3);
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoPaidServiceActivity(Activity activityContext, boolean isAllowOper, AttrValueM itemViewInfoData,
            int requestCode) {
        Intent in = new Intent(activityContext, SelectPayServiceActivity.class);
        // The service list is attached only when the model exists and the list is non-empty; a
        // null model and an empty list both open the screen without extra_data1.
        if (itemViewInfoData != null&&itemViewInfoData.serviceItemV2s != null && itemViewInfoData.serviceItemV2s.size() > 0) {
            in.putExtra("extra_data1", itemViewInfoData.serviceItemV2s);
        }
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoNewMaterielActivity(Activity activityContext, boolean isAllowOper, AttrValueM itemViewInfoData,
            int requestCode) {
        Intent in = new Intent(activityContext, SelectMaterielActivity.class);
        // Same rule as the service screen: no extra_data1 unless partsItemV2s holds at least one
        // item.
        if (itemViewInfoData != null && itemViewInfoData.partsItemV2s != null && itemViewInfoData.partsItemV2s.size() > 0) {
            in.putExtra("extra_data1", itemViewInfoData.partsItemV2s);
        }
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoSelectScoreActivity(Activity activityContext, boolean isAllowOper, InitDataR initDataR,
            int requestCode) {
        Intent in = new Intent(activityContext, SelectScoreActivity.class);
        // Unlike the service and materiel screens, an empty score list is still attached. The cast
        // to raw ArrayList routes it through the Serializable overload, so the runtime list must
        // be an ArrayList or the cast throws.
        if (initDataR != null && initDataR.userScoreItems != null) {
            in.putExtra("extra_data1", (ArrayList)initDataR.userScoreItems);
        }
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoAssignScoreActivity(Activity activityContext, boolean isAllowOper, InitDataR itemViewInfoData,
                                          int requestCode) {
        Intent in = new Intent(activityContext, AssignScoreActivity.class);
        // The whole InitDataR model is passed, not just its score items; a null model leaves
        // extra_data1 unset.
        if (itemViewInfoData != null) {
            in.putExtra("extra_data1", itemViewInfoData);
        }
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoReviewScoreActivity(Activity activityContext, boolean isAllowOper, InitDataQ itemViewInfoData,
                                          int requestCode) {
        Intent in = new Intent(activityContext, ReviewScoreActivity.class);
        if (itemViewInfoData != null) {
            in.putExtra("extra_data1", itemViewInfoData);
        }
        activityContext.startActivityForResult(in, requestCode);
    }


    @Override
    public void goIntoReviewScoreDetailActivity(Activity activityContext, boolean isAllowOper, Object itemViewInfoData,
                                          int requestCode) {
        Intent in = new Intent(activityContext, ReviewScoreDetailActivity.class);
        // Only a ReviewUserScoreItem is attached; null or any other type opens the detail screen
        // without extra_data1.
        if (itemViewInfoData != null && itemViewInfoData instanceof  ReviewUserScoreItem) {
            in.putExtra("extra_data1", (ReviewUserScoreItem)itemViewInfoData);
        }
        activityContext.startActivityForResult(in, requestCode);
    }



    @Override
    public void goIntoBillingProcessActivity(Activity activityContext, int requestCode) {
        // No extras are sent; the billing screen gets only the requestCode for its result.
        Intent in = new Intent(activityContext, BillingProcessActivity.class);
        activityContext.startActivityForResult(in, requestCode);
    }

    @Override
    public void goIntoDetailActivity(Activity activity, InitDataT initDataT, int requestCode) {
        // Intent building is left to OaDetailContentActivity.start, which also receives the
        // requestCode.
        OaDetailContentActivity.start(activity,initDataT,requestCode);
    }

    @Override
    public void goIntoLookPostUserActivity(Activity activity, String extral1) {
        Intent in = new Intent(activity, LookPostUserActivity.class);
        // Started without a result, so nothing returns to the caller.
        in.putExtra("extra_data1", extral1);
        activity.startActivity(in);
    }

}
