/*
 * Exposes the SDK's static entry points on top of SegiInitializer. init prepares the singleton,
 * saveSession stores a session and restarts the background services with the manifest's
 * segi_app_key, and destroy clears the session, cookies, listeners and user data before
 * terminating the app. Each open...Page method first checks PermissionState.isAuthorized and then
 * routes through ARouter, with a title looked up in the local menu table. The ...IntentForPush
 * methods build Intents for detail screens without that check, and clearCache wipes cache
 * directories and blanks saved form input on an IO thread.
 */
package com.jallatro.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.Logger;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.lib.preferences.BaseSharedPreferences;
import com.framework.lib.util.MetaDataUtils;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiInitializer;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.listener.PendingOrderNumListener;
import com.jallatro.base.listener.ResultCode;
import com.jallatro.base.listener.SegiListenerManager;
import com.jallatro.base.listener.SessionInitResultListener;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.order.module.apply.ui.ApplyMainActivity;
import com.jallatro.order.module.device.ui.DeviceRemindActivity;
import com.jallatro.order.module.order.fragment.PendingOrderChildFragment;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.ui.OrderInfoActivity;
import com.jallatro.order.module.patrol.service.TimingTaskService;
import com.jallatro.task.module.quality.activity.WarnDetailActivity;
import com.jallatro.task.module.task.activity.ApprovePlanActivity;
import com.jallatro.task.module.task.activity.PlanDetailActivity;
import com.jallatro.task.module.task.activity.TaskDetailActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * sdk对外使用的入口
 *
 *
 * 1、需要按照顺序调用这两个方法(init()、saveSession())
 * 2、需要manifest配置如下
 *         <meta-data android:name="segi_app_key"
 *             android:value="你的app_key"/>
 * 3、退出登录时需要调用destroy()
 */
public class SegiOperatorHelper extends SegiInitializer {

    /**
     * Runs the base-class init on the singleton with the Application; openDebug is called only
     * when isDebugModel is true.
     */
    public static void init(Application application, boolean isDebugModel) {
        getInstance().init(application);
        if (isDebugModel) {
            openDebug();
        }
    }

    /**
     * The session is stored first, then the timing task and SDK service are stopped before
     * createDir and the restart. This way the services come back up for the new session rather
     * than staying bound to the old one. addOnlyOne registers sessionListener, and the app key is
     * read from the manifest meta-data each time this runs.
     */
    public static void saveSession(String session, SessionInitResultListener sessionListener) {
        getInstance().saveSession(session);
        // 重新初始化
        TimingTaskService.stopTask();
        SDKInitService.stopSdkService();
        createDir();
        // 新增session已改变监听
        SegiListenerManager.addOnlyOne(sessionListener);
        SDKInitService.startSdkService(MetaDataUtils.readApplicationMetaData(getContext(), "segi_app_key"));

    }

    /**
     * Returns at once: Observable.just(0) only triggers the work, its value is ignored, and all
     * deletion runs on an RxJava io() thread.
     */
    @SuppressLint("CheckResult")
    public static void clearCache() {
        /* 将删除的方法放在异步线程中 */
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer arg) {
                        // 清除所有apk
                        deleteFileByDir(new File(FilePathConst.getApkPath()),0);
                        // 清理图片缓存
                        deleteFileByDir(new File(FilePathConst.getLoadImageCachePath()),0);
                        // 清理异常日志，捕获到的异常日志
                        deleteFileByDir(new File(FilePathConst.getLogPath()),0);
                        // 清理压缩过的图片
                        deleteFileByDir(new File(FilePathConst.getCompressImageCachePath()),0);
                        // 清理录音文件
                        deleteFileByDir(new File(FilePathConst.getAudioPath()),0);
                        // 清理其它文件
                        deleteFileByDir(new File(FilePathConst.getOtherFilePath()),0);
                        // 清除表单录入的数据
                        SQLiteDatabase db = DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
                        // Rather than deleting rows, the three updates set template_entry_value to
                        // an empty string in every row (null where clause). They share one
                        // transaction, so the tables are blanked together or not at all.
                        try {
                            db.beginTransaction();
                            // 1-服务记录
                            ContentValues serviceTemplateValues = new ContentValues();
                            serviceTemplateValues.put("template_entry_value", "");
                            db.update("tb_service_entry_info", serviceTemplateValues, null, null);
                            // 2-其它服务记录
                            ContentValues otherServiceTemplateValues = new ContentValues();
                            otherServiceTemplateValues.put("template_entry_value", "");
                            db.update("tb_other_service_entry_info", otherServiceTemplateValues, null, null);
                            // 3-工单操作录入
                            ContentValues orderActionTemplateValues = new ContentValues();
                            orderActionTemplateValues.put("template_entry_value", "");
                            db.update("tb_order_action_from_info", orderActionTemplateValues, null, null);
                            // Without reaching this call, endTransaction rolls back every update
                            // made in the block.
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            // A failure in the database block is only logged; the file deletions
                            // above have already happened and are not undone.
                            Logger.d(e.getMessage());
                        } finally {
                            // Placed in finally so the transaction is closed even when an update
                            // throws.
                            db.endTransaction();
                        }
                    }
                });
    }

    /**
     * 删除文件夹下的文件 文件最后修改时间早于expireTime的都删除
     *
     * @param file
     * @param expireTime 过期时间，0表示清空目录下所有文件
     */
    private static void deleteFileByDir(File file, long expireTime) {
        // Recurses depth-first: a file is removed when expireTime is 0 or its lastModified is
        // older than expireTime. For example, with expireTime 1000 a file modified at 999 is
        // deleted and one modified at 1000 is kept.
        if (file.isFile()) {
            if (0 == expireTime) {
                file.delete();
            }
            if (file.lastModified() < expireTime) file.delete();
        }
        // listFiles returns null for a plain file or an unreadable path, so the null check also
        // ends the recursion at leaves.
        File[] childFiles = file.listFiles();
        if (null != childFiles && childFiles.length > 0) {
            for (final File childFile : childFiles) {
                deleteFileByDir(childFile, expireTime);
            }
        }
    }

    /**
     * Undoes what saveSession set up: the session becomes null and the services it started are
     * stopped. removeAll also drops the session listener that saveSession registered, so a later
     * login has to pass it again. terminateApp runs last, after every piece of stored state is
     * cleared.
     */
    public static void destroy() {
        getInstance().saveSession(null);
        // 清理cookie
        PersistentCookieStore.getInstance().removeAll();
        TimingTaskService.stopTask();
        SDKInitService.stopSdkService();
        // 移除listener
        SegiListenerManager.removeAll();
        // 清理用户信息
        UserInfoPreferences.getInstance().clear();
        BaseSharedPreferences.destory();
        // 调用框架对APP的关闭
        getInstance().terminateApp();

    }

    /**
     * 获取子类对象
     *
     * @return
     */
    public static SegiOperatorHelper getInstance() {
        // Casts the base-class lookup keyed by SegiOperatorHelper.class to this subclass, so
        // callers get the helper type.
        return (SegiOperatorHelper) getInstance(SegiOperatorHelper.class);
    }

    /**
     * 打开创建工单页面
     *
     * @param activityContext
     * @return 未授权返回UNAUTHORIZED，否则返回SUCCESS
     */
    public static ResultCode openCreateOrderPage(Context activityContext) {
        // UNAUTHORIZED is returned before any navigation happens; only an authorized state reaches
        // the ARouter call and SUCCESS.
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // The title extra comes from getModuleName, so a name stored in the local menu table for
        // this route overrides the fallback 工单录入.
        ARouter.getInstance().build("/order/order/activity/order_template").withString("extra_menu_name",getModuleName("/order/order/activity/order_template","工单录入")).navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开设备管理页面
     *
     * @param activityContext
     * @return
     */
    public static ResultCode openDeviceManagePage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Besides the title, this route is also passed as extra_menu_url, as are the warehouse and
        // pending-order routes.
        ARouter.getInstance().build("/order/device/activity/device_manage").withString("extra_menu_name",getModuleName("/order/device/activity/device_manage","设备管理")).withString("extra_menu_url","/order/device/activity/device_manage").navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开流程审批页面
     * @param activityContext
     * @return
     */
    public static ResultCode openProcessApprovalPage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Same route string is reused by myOAOrderListIntentForPush and oaReviewIntentForPush for
        // their titles.
        ARouter.getInstance().build("/order/apply/activity/apply_main").withString("extra_menu_name",getModuleName("/order/apply/activity/apply_main","流程审批")).navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开仓库管理页面
     * @param activityContext
     * @return
     */
    public static ResultCode openWarehouseManagementPage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Route and extra_menu_url must match the menu table's url for getModuleName to find a
        // stored name.
        ARouter.getInstance().build("/order/warehouse/activity/store_manage").withString("extra_menu_name",getModuleName("/order/warehouse/activity/store_manage","仓库管理")).withString("extra_menu_url","/order/warehouse/activity/store_manage").navigation();
        return ResultCode.SUCCESS;
    }


    /**
     * 打开待办页面
     * @param activityContext
     * @return
     */
    public static ResultCode openPendingOrderPage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Pending items can also be shown inside a host screen via openPendingOrderFragment
        // instead of this full page.
        ARouter.getInstance().build("/order/order/activity/pending_order").withString("extra_menu_name",getModuleName("/order/order/activity/pending_order","待办")).withString("extra_menu_url","/order/order/activity/pending_order").navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开通知工单页面
     * @param activityContext
     * @return
     */
    public static ResultCode openNotifyOrderPage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Fallback title is 知会工单 when the menu table has no usable name for this route.
        ARouter.getInstance().build("/order/order/activity/notify_order").withString("extra_menu_name",getModuleName("/order/order/activity/notify_order","知会工单")).navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开任务管理页面
     * @param activityContext
     * @return
     */
    public static ResultCode openTaskManagement(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Task management is routed to the task module rather than the order module used by most
        // pages here.
        ARouter.getInstance().build("/task/task/activity/task_menu").withString("extra_menu_name",getModuleName("/task/task/activity/task_menu","任务管理")).navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开客户查询页面
     * @param activityContext
     * @return
     */
    public static ResultCode openSearchUserPage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Customer query lives in the basicservices module; the title lookup works the same way.
        ARouter.getInstance().build("/basicservices/user/activity/owner_query").withString("extra_menu_name",getModuleName("/basicservices/user/activity/owner_query","客户查询")).navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开工单查询页面
     * @param activityContext
     * @return
     */
    public static ResultCode openOrderSearchPage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Unlike the other pages, the order search route is opened with no title extra.
        ARouter.getInstance().build("/order/order/activity/order_search").navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 打开工单经办
     * @param activityContext
     * @return
     */
    public static ResultCode openOrderHistoryPage(Context activityContext) {
        if (!PermissionState.isAuthorized()) {
            return ResultCode.UNAUTHORIZED;
        }
        // Fallback title 经办工单 is used when the menu table lacks this route.
        ARouter.getInstance().build("/order/order/activity/order_history").withString("extra_menu_name",getModuleName("/order/order/activity/order_history","经办工单")).navigation();
        return ResultCode.SUCCESS;
    }

    /**
     * 根据菜单的url获取菜单名称
     * @param url
     * @param defaultName
     * @return
     */
    private static String getModuleName(String url,String defaultName){
        // Queries one MenuInfo whose url column equals the route. A missing row or an empty name
        // falls back to defaultName; for example, no row for /order/order/activity/order_history
        // yields 经办工单.
        MenuInfo menuInfo = MenuDbAdapter.getInstance().queryOne("url=?",new String[]{url},null);
        if(menuInfo == null || TextUtils.isEmpty(menuInfo.name)){
            return defaultName;
        }
        return menuInfo.name;
    }

    /**
     * 获取待办列表Fragment，未授权返回null
     * @return
     */
    public static PendingOrderChildFragment openPendingOrderFragment(){
        // Returns null instead of a fragment when unauthorized, so a caller has to check before
        // adding it to a layout.
        if(!PermissionState.isAuthorized()){
            return null;
        }
        return new PendingOrderChildFragment();
    }

    /**
     * 添加待办项监听
     * @param pendingOrderNumListener
     */
    public static void addPendingOrderNumListener(PendingOrderNumListener pendingOrderNumListener){
        // Null listeners are ignored rather than handed to SegiListenerManager.
        if(pendingOrderNumListener != null) {
            SegiListenerManager.add(pendingOrderNumListener);
        }
    }

    /**
     * 移除待办项监听
     * @param pendingOrderNumListener
     */
    public static void removePendingOrderNumListener(PendingOrderNumListener pendingOrderNumListener) {
        // Null is likewise ignored on removal.
        if (pendingOrderNumListener != null) {
            SegiListenerManager.remove(pendingOrderNumListener);
        }
    }

    /**
     * 返回app缓存路径
     * @param typeFlag 类型的标识，1表示图片缓存路径；2表示录音文件缓存路径；3表示其它文件缓存路径；4表示图片压缩后的缓存存放路径
     * @return
     */
    public static String getCachePath(int typeFlag){
        // Any typeFlag outside 1 to 4 leaves cachePath as the empty string; for example, 0 or 5
        // returns "".
        String cachePath = "";
        switch (typeFlag) {
            case 1:
                cachePath = FilePathConst.getLoadImageCachePath();
                break;
            case 2:
                cachePath = FilePathConst.getAudioPath();
                break;
            case 3:
                cachePath = FilePathConst.getOtherFilePath();
                break;
            case 4:
                cachePath = FilePathConst.getCompressImageCachePath();
                break;
            default:
                break;
        }
        return cachePath;
    }

    /**
     * 创建工单详情意图
     * @param orderCode   工单号
     * @param companyCode 公司编号
     * @return 工单详情界面的意图
     */
    public static Intent orderDetailIntentForPush(String orderCode, String companyCode) {
        // None of the push Intents check PermissionState; they target activity classes directly
        // rather than ARouter routes. The order carries only its id and organ id, and show_model
        // is 2 here versus 1 in the notify variant, with entrance_type 0 in both.
        OrderInfoV2 orderInfo = new OrderInfoV2();
        orderInfo.serviceOrderId = orderCode;
        orderInfo.organId = companyCode;
        Intent intentOrderInfo = new Intent(getContext(), OrderInfoActivity.class);
        intentOrderInfo.putExtra("orderInfo", orderInfo);
        intentOrderInfo.putExtra("show_model", 2);
        intentOrderInfo.putExtra("entrance_type", 0);
        return intentOrderInfo;
    }

    /**
     * 抄送工单详情意图
     * @param orderCode
     * @param companyCode
     * @return
     */
    public static Intent notifyOrderDetailIntentForPush(String orderCode, String companyCode) {
        // Identical to orderDetailIntentForPush except that show_model is 1.
        OrderInfoV2 orderInfo = new OrderInfoV2();
        orderInfo.serviceOrderId = orderCode;
        orderInfo.organId = companyCode;
        Intent intentOrderInfo = new Intent(getContext(), OrderInfoActivity.class);
        intentOrderInfo.putExtra("orderInfo", orderInfo);
        intentOrderInfo.putExtra("show_model", 1);
        intentOrderInfo.putExtra("entrance_type", 0);
        return intentOrderInfo;
    }

    /**
     * 任务单详情意图
     * @param organId
     * @return
     */
    public static Intent taskDetailIntentForPush(String organId) {
        // The value passed as organId is delivered under extra_data1.
        Intent intent = new Intent(getContext(), TaskDetailActivity.class);
        intent.putExtra("extra_data1", organId);
        return intent;
    }

    /**
     * 单个计划详情意图
     * @param organId
     * @return
     */
    public static Intent planDetailIntentForPush(String organId) {
        // Same single extra_data1 shape as the task detail Intent, aimed at PlanDetailActivity.
        Intent intent = new Intent(getContext(), PlanDetailActivity.class);
        intent.putExtra("extra_data1", organId);
        return intent;
    }

    /**
     * 预警/报警详情意图
     * @param organId
     * @return
     */
    public static Intent warnDetailIntentForPush(String organId) {
        // The id goes under extra_data1 and true under extra_data2 in a Bundle, the same shape the
        // approve-plan Intent uses.
        Bundle bundle = new Bundle();
        bundle.putString("extra_data1", organId);
        bundle.putBoolean("extra_data2", true);
        Intent intent = new Intent(getContext(), WarnDetailActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 设备关注意图
     * @return
     */
    public static Intent deviceAttentionIntentForPush() {
        // Carries no extras.
        Intent intent = new Intent(getContext(), DeviceRemindActivity.class);
        return intent;
    }

    /**
     * 计划审批意图
     * @return
     */
    public static Intent approvePlanIntentForPush(String organId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_data1", organId);
        bundle.putBoolean("extra_data2", true);
        Intent intent = new Intent(getContext(), ApprovePlanActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 跳转我的审批意图
     * @return
     */
    public static Intent myOAOrderListIntentForPush(){
        // Builds the same Intent as oaReviewIntentForPush: ApplyMainActivity with the menu-table
        // name for the apply route, or 流程审批.
        Intent intent = new Intent(getContext(),ApplyMainActivity.class);
        intent.putExtra("extra_menu_name",getModuleName("/order/apply/activity/apply_main","流程审批"));
        return intent;
    }

    /**
     * 跳转流程审批意图
     * @return
     */
    public static Intent oaReviewIntentForPush(){
        Intent intent = new Intent(getContext(),ApplyMainActivity.class);
        intent.putExtra("extra_menu_name",getModuleName("/order/apply/activity/apply_main","流程审批"));
        return intent;
    }

    @Override
    public void terminateApp() {
        // Only delegates to SegiInitializer.terminateApp; destroy calls it as its final step.
        super.terminateApp();
    }
}
