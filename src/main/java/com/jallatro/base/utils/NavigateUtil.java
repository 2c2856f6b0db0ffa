/*
 * Turns a home-menu entry or a push notification into a screen launch. Menu entries go through
 * navigationByMenu, which picks a web page, the scanner, or a router path, and may stop at a
 * confirmation dialog when the user belongs to several communities. Notifications go through
 * navigationForNotify, which maps the payload type string to a router path and extras, and falls
 * back to the home screen for types it does not match. The private navigation helpers and the two
 * home launchers build router postcards, and the home launchers choose their route from stored
 * user preferences.
 */
package com.jallatro.base.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.framework.lib.util.T;
import com.framework.router.facade.Postcard;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;
import com.jallatro.base.common.ui.CustomCaptureActivity;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.common.ui.YkzWebHtmlActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.thridparty.notice.jpush.NotificationInfo;
import com.jallatro.base.util.VariantUtil;
import com.jallatro.base.view.dialog.JallatroAlertDialog;

/**
 * Has no fields and only static methods, so each result depends on the arguments, FusionConfig
 * values and UserInfoPreferences at call time.
 */
public class NavigateUtil {
    /**
     * 跳转
     * @param context
     */
    public static void navigationByMenu(Context context, MenuInfo item) {
        // An empty or null url makes the call do nothing: no page and no toast.
        if (!TextUtils.isEmpty(item.url)) {
            try {
                // linkType 2 opens the url in a web view, and any other value is treated as a
                // native route. The RES_YKZ resource code selects the YKZ web activity instead of
                // the plain one.
                if (item.linkType == 2) {
                    // H5
                    if ("RES_YKZ".equals(item.resCode)){
                        YkzWebHtmlActivity.navigation(context, item.name, item.url);
                    }else{
                        WebHtmlActivity.navigation(context, item.name, item.url);
                    }
                } else {
                    // 原生
                    if (VariantUtil.goIntoActivity(context, item)){
                        // The visitor scan path is not routed; it opens the capture screen
                        // directly with the menu name and the mode string visitor.
                        if ("/basicservices/visitor/activity/visitor_scan".equals(item.url)) {
                            CustomCaptureActivity.navigation(context, item.name, "visitor", false, false);
                        } else {
                            // Every native route below shares this one extras bundle, including
                            // the deferred dialog callback, so a key added here reaches whichever
                            // page finally opens.
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("extra_menu_id", item.menuId);
                            mBundle.putString("extra_menu_name", item.name);
                            mBundle.putString("extra_menu_url", item.url);
                            mBundle.putString("extra_menu_callurl", item.callUrl);
                            mBundle.putString("extra_menu_rescode", item.resCode);
                            // Material apply and check plan menus first open the warehouse
                            // chooser, which still receives the original url under extra_menu_url.
                            if ("/order/warehouse/activity/material_apply".equals(item.url) || "/order/warehouse/activity/material_check_plan".equals(item.url)) {
                                ARouter.getInstance()
                                        .build("/order/warehouse/activity/warehouse_choose")
                                        .with(mBundle)
                                        .navigation(context);
                            } else {
                                // hasMultipleOrgan both checks and acts. When it returns true it
                                // has already shown a dialog whose buttons do the navigation, so
                                // the direct launch in the else branch is skipped to avoid opening
                                // the page twice. With one community it returns false and the page
                                // opens at once.
                                if ("/order/order/activity/order_template".equals(item.url) && hasMultipleOrgan(context, mBundle, item)) {
                                    //社区只有一个工作社区才直接跳转
                                } else {
                                    ARouter.getInstance()
                                            .build(item.url)
                                            .with(mBundle)
                                            .navigation(context);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while launching ends in a generic unavailable-module toast.
                // The dialog callbacks run later, outside this try block, so they are not covered
                // by it.
                T.show(context, R.string.cannt_use_module);
            }
        }
    }

    /**
     * Returns true only when the stored community count exceeds one, after showing a dialog that
     * names the current job community. With a count of 0 or 1 it shows nothing and returns false.
     * The positive button opens the community switch screen; the negative one continues to
     * item.url with the captured bundle.
     */
    private static boolean hasMultipleOrgan(final Context context, final Bundle bundle, final MenuInfo item){
        if (UserInfoPreferences.getInstance().getCommunityCount() > 1) {
            new JallatroAlertDialog.Builder(context)
                    .title(R.string.tips)
                    .content("确定把工单录入" + UserInfoPreferences.getInstance().getJobCommunityName() + "项目吗？")
                    .lbtn(R.string.continue_type_order)
                    .rbtn(R.string.change_community_title)
                    .listener(new OnDailogListener() {

                        @Override
                        public void onPositiveButton() {
                            ARouter.getInstance().build("/base/owner/activity/change_community").navigation(context);
                        }

                        @Override
                        public void onNegativeButton() {
                            ARouter.getInstance().build(item.url).with(bundle).navigation(context);
                        }
                    })
                    .build()
                    .show();

            return true;
        }

        return false;
    }

    /**
     * A null payload is ignored. Type strings are compared exactly in the order of this chain. Any
     * type not matched falls to the last else, which returns to the home screen;
     * enterpriseAssistant is the one matched type that launches nothing.
     */
    public static void navigationForNotify(Context context, NotificationInfo data) {
        if (data != null) {
            if ("100100".equals(data.type)) {
                // The news url is the configured C_SERVER_URL base plus a fixed H5 hash route,
                // with the header hidden and serviceId passed as infoId; for serviceId 42 the url
                // ends in infoId=42.
                String url = FusionConfig.C_SERVER_URL +"h5/community-news-h5/?#/news/newsDetail?isHideHeader=1&infoId=" + data.serviceId;
                WebHtmlActivity.navigation(context, context.getResources().getString(R.string.news_information), url, null, null);
            } else if ("100700".equals(data.type)
                    || "DEVICE_ORDER".equals(data.type)
                    || "PATROL_ORDER".equals(data.type)
                    || "100702".equals(data.type)
                    ) {
                // Category 8 is allowed only on the CMHKBK platform. An unsupported category sends
                // the user to the home screen instead of an order page.
                if (isSupportOrderType(data.categoryId)) {
                    Bundle bundle = new Bundle();
                    // Category 8 orders open the fmc detail page with an int code in extra_data1,
                    // so the service and community ids shift to extra_data2 and extra_data3.
                    if (8 == data.categoryId) {

                        bundle.putInt("extra_data1", 3103);

                        bundle.putString("extra_data2", data.serviceId);
                        bundle.putString("extra_data3", data.communityId);
                        // Order detail pages open with the new-task and clear-top flags, unlike
                        // the routes further down.
                        navigation(context, "/order/order/activity/fmc_order_info", bundle, true);
                    } else {
                        bundle.putString("extra_data1", data.serviceId);
                        bundle.putString("extra_data2", data.communityId);
                        // The two trailing ints differ by type: 100700, DEVICE_ORDER and
                        // PATROL_ORDER pass 2 and 0, while 100702 passes 1 and 3.
                        if ("100700".equals(data.type)
                                || "DEVICE_ORDER".equals(data.type)
                                || "PATROL_ORDER".equals(data.type)) {
                            bundle.putInt("extra_data3", 2);
                            bundle.putInt("extra_data4", 0);
                        } else {
                            bundle.putInt("extra_data3", 1);
                            bundle.putInt("extra_data4", 3);
                        }
                        navigation(context, "/order/order/activity/order_info", bundle, true);
                    }
                }else{
                    startMainActivity(context, data.type, true);
                }
            } else if ("1130207".equals(data.type) || "1130318".equals(data.type)) {
                // Routes that take no extras pass a null bundle.
                navigation(context, "/order/apply/activity/apply_main", null);
            } else if ("130050".equals(data.type)) {
                navigation(context, "/base/owner/activity/message_center", null);
            } else if ("300002".equals(data.type)) {
                navigation(context, "/attendance/attendance/activity/attendace_main", null);
            } else if ("600100".equals(data.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_data1", data.serviceId);
                navigation(context, "/task/task/activity/plan_detail", bundle);
            } else if ("600200".equals(data.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_data1", data.serviceId);
                navigation(context, "/task/task/activity/task_detail", bundle);
            } else if ("600300".equals(data.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_data1", data.serviceId);
                bundle.putBoolean("extra_data2", true);
                navigation(context, "/task/task/activity/approve_plan", bundle);
            } else if ("600400".equals(data.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_data1", data.serviceId);
                bundle.putBoolean("extra_data2", true);
                navigation(context, "/task/quality/activity/warn_detail", bundle);
            } else if ("700102".equals(data.type)
                        || "700103".equals(data.type)
                    || "700109".equals(data.type)
                    || "700111".equals(data.type)
                    || "700112".equals(data.type)
                    || "700113".equals(data.type)
                    ) {
                // These six approval types share the list page with callurl 0; 700104 below opens
                // the same page with 1.
                Bundle bundle = new Bundle();
                bundle.putString("extra_menu_callurl", "0");
                navigation(context, "/logistics/base/activity/approve_list", bundle);
            } else if ("700104".equals(data.type)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_menu_callurl", "1");
                navigation(context, "/logistics/base/activity/approve_list", bundle);
            } else if ("700201".equals(data.type)
                    || "700202".equals(data.type)
                    || "700203".equals(data.type)
                    || "700204".equals(data.type)
                    || "700205".equals(data.type)
                    || "700207".equals(data.type)
                    || "700206".equals(data.type)
                    || "700208".equals(data.type)
                    ) {
                // All eight hospital types open one page and pass only dataTypeWh; the type string
                // itself is not forwarded.
                Bundle bundle = new Bundle();
                bundle.putString("extra_data2", data.dataTypeWh);
                navigation(context,"/logistics/hospital/activity/hospital_main", bundle);
            }else if ("B_PUSH_TYPE_BUSI".equals(data.type)) {
                // These web types append the payload url to SERVER_URL, not to C_SERVER_URL as the
                // news case does, and pass no title.
                WebHtmlActivity.navigation(context, null, FusionConfig.SERVER_URL + data.url);
            }else if("EQUIPMENT_CHECK_MSG".equals(data.type)){
                navigation(context, "/order/device/activity/device_remind", null);
            }else if("B_PUSH_TYPE_INSPECTION".equals(data.type)){
                WebHtmlActivity.navigation(context, null, FusionConfig.SERVER_URL + data.url);
            }else if("enterpriseAssistant".equals(data.type)){
                // 不跳转
            }else if("90001".equals(data.type)){
                WebHtmlActivity.navigation(context, null, FusionConfig.SERVER_URL + data.url);
            } else {
                startMainActivity(context, data.type, true);
            }
        }
    }

    /**
     * Builds a postcard for the route and attaches the bundle. With singleton set, NEW_TASK lets
     * the launch work from a non-activity context, and CLEAR_TOP removes activities above an
     * existing instance of the target.
     */
    private static void navigation(Context context, String pageUrl, Bundle bundle, boolean singleton) {
        Postcard postcard = ARouter.getInstance()
                .build(pageUrl)
                .with(bundle);
        if (singleton) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        postcard.navigation(context);
    }

    /**
     * Shorthand with singleton false, so no launch flags are added.
     */
    private static void navigation(Context context, String pageUrl, Bundle bundle) {
        navigation(context, pageUrl, bundle, false);
    }

    /**
     * Users with a YKZ menu get the ykz_main_v2 home, others get main_v2. CLEAR_TOP with
     * SINGLE_TOP reuses a running home instance and closes what sits above it; singleTop true also
     * adds NEW_TASK for launches from outside an activity.
     */
    public static void startMainActivity(Context context, String notifyType, boolean singleTop){
        Postcard postcard;
        if (UserInfoPreferences.getInstance().hasYkzMenu()) {
            postcard = ARouter.getInstance().build("/base/home/activity/ykz_main_v2");
        } else {
            postcard = ARouter.getInstance().build("/base/home/activity/main_v2");
        }
        if(singleTop) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        postcard.navigation(context);
    }

    /**
     * Uses the same route choice and flags as startMainActivity with singleTop false, so NEW_TASK
     * is never added.
     */
    public static void startHomeActivity(Context context){
        Postcard postcard;
        if (UserInfoPreferences.getInstance().hasYkzMenu()) {
            postcard = ARouter.getInstance().build("/base/home/activity/ykz_main_v2");
        } else {
            postcard = ARouter.getInstance().build("/base/home/activity/main_v2");
        }
        postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        postcard.navigation(context);
    }

    /**
     * 分类 8 的工单仅在 CMHKBK 平台支持
     * @return true 支持这个类型
     */
    public static boolean isSupportOrderType(int categoryId){
      // Either condition is enough: categoryId 8 returns true only when APP_PLATFORM is CMHKBK,
      // while categoryId 3 returns true on any platform.
      return  "CMHKBK".equals(FusionConfig.APP_PLATFORM) || 8 != categoryId;
    }
}
