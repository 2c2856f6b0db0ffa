/*
 * Takes over several host-app methods so that work-order screens, pushes and counts go through the
 * operator SDK instead of the host's own code. Most advices here are around advices that never
 * call proceed, so the advised method's own body does not run; refreshFragment is an after advice
 * and lets it run. The message screen's telephone container holds one pending-order fragment kept
 * in callFragment: showTelFragment creates and attaches it, and refreshFragment refreshes it for
 * service-number sessions. Refreshing access starts the SDK login through saveSession, which
 * installs the callback listener before registering listeners and logging in. Push events and
 * module clicks are mapped from identifier strings to SDK intents or pages, and anything unmatched
 * falls back to the host's default handling.
 */
package com.solrorix.dc.aop;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.AppFragment;
import com.branoro.fragment.MessageFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.rest.bean.ServiceExtrasInfo;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.branoro.serviceno.event.ServiceOpenContentDcEvent;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.singleton.SegiSingleton;
import com.branoro.utils.AppUtil;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;
import com.solrorix.dc.event.SigeCountEvent;
import com.solrorix.dc.event.SigeLoginEvent;
import com.solrorix.dc.util.CallBackListener;
import com.solrorix.dc.util.OperatorHelper;
import com.jallatro.order.module.order.fragment.PendingOrderChildFragment;
import com.jallatro.sdk.SegiOperatorHelper;

import io.reactivex.functions.Consumer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.greenrobot.eventbus.EventBus;

/**
 * One shared instance serves every woven join point, so callFragment is shared by all
 * MessageFragment instances that get advised.
 */
@Aspect
public class SegiSdkAspect {

    /**
     * Keeps whatever the static initializer threw, so aspectOf can report it as the cause.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Stays null only if creating the instance failed; hasAspect and aspectOf both test this.
     */
    public static SegiSdkAspect ajc$perSingletonInstance = null;

    static {
        // A failure here is stored, not rethrown, so loading the class still succeeds and the
        // error shows up later through aspectOf.
        try {
            SegiSdkAspect.ajc$postClinit();
        } catch (Throwable e) {
            SegiSdkAspect.ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        SegiSdkAspect.ajc$perSingletonInstance = new SegiSdkAspect();
    }

    /**
     * Returns the single instance, or throws NoAspectBoundException carrying the stored failure
     * when the instance could not be created.
     */
    public static SegiSdkAspect aspectOf() {
        if (SegiSdkAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.solrorix.dc.aop.SegiSdkAspect", SegiSdkAspect.ajc$initFailureCause);
        }
        return SegiSdkAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return SegiSdkAspect.ajc$perSingletonInstance != null;
    }

    /**
     * Matches every execution of AppFragment.openModule with any return type and any arguments;
     * openModuleAppFragment names it as a pointcut.
     */
    public static final String ON_HOME = "execution(* com.branoro.fragment.AppFragment.openModule(..))";
    /**
     * Static, and only ever set to true here. After that, showTelFragment just switches
     * visibility and reuses callFragment while it is still attached.
     */
    static public boolean isInitFragment = false;

    /**
     * Null until showTelFragment first runs; refreshFragment checks for null before calling
     * refresh on it.
     */
    private PendingOrderChildFragment callFragment;

    /** The accessors a woven around-advice body uses to reach callFragment from the target class. */
    public static PendingOrderChildFragment ajc$inlineAccessFieldGet$com_solrorix_dc_aop_SegiSdkAspect$com_solrorix_dc_aop_SegiSdkAspect$callFragment(SegiSdkAspect aspect) {
        return aspect.callFragment;
    }

    /**
     * Counterpart of the getter above: writes callFragment on the given instance.
     */
    public static void ajc$inlineAccessFieldSet$com_solrorix_dc_aop_SegiSdkAspect$com_solrorix_dc_aop_SegiSdkAspect$callFragment(SegiSdkAspect aspect, PendingOrderChildFragment fragment) {
        aspect.callFragment = fragment;
    }

    /**
     * Replaces MessageFragment.showTelFragment entirely, because proceed is never called.
     */
    @Around("execution(*  com.branoro.fragment.MessageFragment.showTelFragment(..))")
    public void showTelFragment(ProceedingJoinPoint joinPoint) {
        // The session container is hidden and the telephone container shown on every call. A new
        // fragment is created and attached only when none is attached yet.
        MessageFragment messageFragment = (MessageFragment) joinPoint.getTarget();
        messageFragment.container_session.setVisibility(View.GONE);
        messageFragment.container_telephone.setVisibility(View.VISIBLE);
        // The flag alone does not decide: a fragment that was never created or is no longer added
        // is replaced, so a stale reference is never reused.
        if (!isInitFragment || callFragment == null || !callFragment.isAdded()) {
            isInitFragment = true;
            callFragment = SegiOperatorHelper.openPendingOrderFragment();
            // The new fragment replaces whatever the child fragment manager currently holds in the
            // telephone container.
            FragmentUtil.replaceFragment(messageFragment.getChildFragmentManager(), callFragment, R.id.container_telephone);
        }
    }

    /**
     * The body is empty and proceed is never called, so firstShowFragment does nothing when
     * called.
     */
    @Around("execution(*  com.branoro.fragment.MessageFragment.firstShowFragment(..))")
    public void firstShowFragment(ProceedingJoinPoint joinPoint) {

    }

    /**
     * Replaces MessageFragment.refreshAccess; it acts only when CustomAspect.isWuye is true and
     * the SDK is not yet initialized while the user is logged in.
     */
    @Around("execution(*  com.branoro.fragment.MessageFragment.refreshAccess(..))")
    public void onRefreshAccess(ProceedingJoinPoint joinPoint) {
        if (CustomAspect.isWuye()) {
            if (!SegiSingleton.getInstance().isInitSdk() && ConnectApplication.getInstance().isLogin()) {
                // The login event is posted before the token is read, so subscribers get it even
                // if reading the token fails next.
                EventBus.getDefault().post(new SigeLoginEvent(true));
                try {
                    // A null anywhere along this chain throws, the catch below swallows it, and
                    // saveSession is not called.
                    String idmToken = MIMClient.getIMUserInfo().getUser().getExtras().getIdmToken().getToken();
                    saveSession(idmToken, AppManager.getCurrentActivity());
                }catch (Exception e){
                    // 取不到 token 时不初始化 SDK
                }
            }
        }
    }

    /**
     * The permission request is started but not awaited, so login runs whatever the user decides.
     * The activity passed in must stay usable, because every callback below posts its work through
     * that activity's runOnUiThread.
     */
    public static void saveSession(String idmToken,Activity context) {
        getPermission();
        // The listener must be set before loginAction at the end of this method, so that the first
        // initResultCallBack is delivered.
        OperatorHelper.getInstance().intCallBackListener(new CallBackListener() {
            @Override
            public void pendingOrderNumCallBack(final int dcUntreatedNum) {
                // Posted through the activity's UI thread, so EventBus subscribers see the count
                // on that thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SigeCountEvent(dcUntreatedNum));
                    }
                });
            }
            @Override
            public void expiredSessionCallBack() {
                ToastBean.getInstance().showToast("登录已过期，请重新登录");
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK listeners are destroyed first, then the app logs out and returns
                        // to the login screen.
                        OperatorHelper.getInstance().destoryListener();
                        logout();
                    }
                });
            }

            @Override
            public void initResultCallBack(boolean isOk) {
                // The attempt counter lives in SegiSingleton, so it keeps counting across
                // callbacks and across calls to saveSession.
                int times = SegiSingleton.getInstance().getInitTimes();
                times++;
                SegiSingleton.getInstance().setInitTimes(times);
                if (!isOk) {
                    // Worked case: failures one to three raise the count to 1, 2 and 3 and each
                    // starts another login; the fourth failure makes it 4 and no more logins are
                    // started. So at most three retries follow the first attempt.
                    if(times <= 3) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OperatorHelper.getInstance().loginAction(idmToken);
                            }
                        });
                    }
                } else {
                    // Marks the SDK ready, which stops onRefreshAccess from logging in again, and
                    // resets the counter so a later failure again gets three retries.
                    SegiSingleton.getInstance().setInitSdk(true);
                    SegiSingleton.getInstance().setInitTimes(0);
                }
            }
        });
        // Listeners for session expiry and pending-order counts are added only after the callback
        // listener is in place, and before login.
        OperatorHelper.getInstance().addExpiredSessionListener();
        OperatorHelper.getInstance().addPendingOrderNumListener();
        OperatorHelper.getInstance().loginAction(idmToken);
        SegiOperatorHelper.statusBarSettingEnable(false);//关闭状态栏设置
    }

    /**
     * The stored password is decrypted before logout starts, so the lambda below can pass it to
     * the login screen.
     */
    private static void logout(){
        String password = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("user","");
                intent.putExtra("password",password);
                // The login activity is addressed by class name on the application context, so the
                // component class need not be visible to this module.
                intent.setComponent(new ComponentName(CommonApplication.getAppContext(),
                        "com.branoro.activity.LoginActivity"));
                // NEW_TASK is required to start an activity from the application object;
                // CLEAR_TASK with CLEAR_TOP leaves the login screen as the only activity in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CommonApplication.getApp().startActivity(intent);
            }
        });
    }

    /**
     * Replaces ConnectApplication.onEvent for the DC variant of the service-open event; the
     * handled case ends by starting an SDK intent instead of posting.
     */
    @Around("execution(* com.branoro.ConnectApplication.onEvent(com.branoro.serviceno.event.ServiceOpenContentDcEvent))")
    public void onEvent(ProceedingJoinPoint joinPoint){
        ConnectApplication context = (ConnectApplication) joinPoint.getTarget();
        ServiceOpenContentDcEvent serviceEvent = (ServiceOpenContentDcEvent) joinPoint.getArgs()[0];

        ServiceMessageInfo messageInfo = serviceEvent.getInfo();
        String extras = messageInfo.getExtras();
        String identifier = messageInfo.getMc_widget_identifier();
        // Three outcomes: a missing identifier or extras reposts the event as a plain
        // ServiceOpenContentEvent, an identifier outside the eight listed also reposts, and only
        // those eight go on to SDK intent mapping.
        if (!TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(extras)) {
            if (!TextUtils.equals("com.raltero.pro.order", identifier)
                    && !TextUtils.equals("com.raltero.pro.oa", identifier)
                    && !TextUtils.equals("com.raltero.pro.zhihui.order", identifier)
                    && !TextUtils.equals("com.raltero.pro.his.order", identifier)
                    && !TextUtils.equals("com.raltero.pro.lu.order", identifier)
                    && !TextUtils.equals("com.raltero.pro.dev", identifier)
                    && !TextUtils.equals("com.raltero.pro.cangku", identifier)
                    && !TextUtils.equals("com.raltero.pro.taskManagement", identifier)) {
                EventBus.getDefault().post(new ServiceOpenContentEvent(serviceEvent.getInfo(), serviceEvent.getServiceInfo()));
                // Without this return, pushes for other widgets would fall through and have their
                // extras parsed as SDK payloads.
                return;//这里要有return
            }
        } else {
            EventBus.getDefault().post(new ServiceOpenContentEvent(serviceEvent.getInfo(), serviceEvent.getServiceInfo()));
            return;
        }
            // Reached only for the eight listed identifiers with non-empty extras; the JSON is
            // read as ServiceExtrasInfo and its nested extras give the type, ids and organization.
            ServiceExtrasInfo pushInfo = new Gson().fromJson(extras, new TypeToken<ServiceExtrasInfo>() {
            }.getType());
            ServiceExtrasInfo.ExtrasBean extrasBean = pushInfo.getExtras();
            String style = extrasBean.getType();
            String objectId = extrasBean.getServiceId();
            // The service id wins; the object id is used only when the service id is null or
            // empty.
            if (TextUtils.isEmpty(objectId)) {
                objectId = extrasBean.getObjectId();
            }
            String organId = extrasBean.getOrganId();
            Intent intent = null;
            // Each known type string picks one SDK intent builder; only the first two also take
            // the organization id, and the OA list, OA approval and device cases take no id at
            // all.
            switch (style) {
                case "100700":
                    //接单
                    intent =SegiOperatorHelper.orderDetailIntentForPush(objectId, organId);
                    break;
                case "100702":
                    //通知接单
                    intent = SegiOperatorHelper.notifyOrderDetailIntentForPush(objectId, organId);
                    break;
                case "1130207":
                    //我的OA单
                    intent = SegiOperatorHelper.myOAOrderListIntentForPush();
                    break;
                case "1130318":
                    //OA审批
                    intent = SegiOperatorHelper.oaReviewIntentForPush();
                    break;
                case "600100":
                    //计划通知
                    intent = SegiOperatorHelper.planDetailIntentForPush(objectId);
                    break;
                case "600200":
                    //任务通知
                    intent = SegiOperatorHelper.taskDetailIntentForPush(objectId);
                    break;
                case "600300":
                    //计划审批
                    intent = SegiOperatorHelper.approvePlanIntentForPush(objectId);
                    break;
                case "600400":
                    //预警处理
                    intent = SegiOperatorHelper.warnDetailIntentForPush(objectId);
                    break;
                case "EQUIPMENT_CHECK_MSG":
                    //设备告警
                    intent = SegiOperatorHelper.deviceAttentionIntentForPush();
                    break;
                // An unknown type leaves intent null, so the push is dropped without opening
                // anything.
                default:
                    break;
            }
            if (intent != null) {
                // setFlags replaces any flags the helper already set, leaving NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getCurrentActivity().startActivity(intent);
            }
    }

    @Pointcut(ON_HOME)
    public void openModuleAppFragment() {
    }

    /**
     * Replaces AppFragment.openModule. Each known module identifier maps to an index from 0 to 10
     * and that index opens one SDK page; e.g. the order-list identifier gives index 1 and opens
     * the pending-order page.
     */
    @Around("openModuleAppFragment()")
    public void openModuleApp(ProceedingJoinPoint joinPoint){
        AppFragment appFragment = (AppFragment) joinPoint.getTarget();
        ModuleInfo moduleInfo = (ModuleInfo) joinPoint.getArgs()[0];
        int index = -1;
        // Identifiers not listed leave index at -1, which the second switch does not match.
        switch (moduleInfo.getIdentifier()) {
            case "com.raltero.pro.ORDER_INPUT"://派单
                index = 0;
                break;
            case "com.raltero.pro.orderList"://待处理订单列表
                index = 1;
                break;
            case "com.raltero.pro.ORDER_SEARCH"://历史订单查询
                index = 2;
                break;
            case "com.raltero.pro.taskManagement"://巡检任务
                index = 3;
                break;
            case "com.raltero.pro.oa"://OA审批
                index = 4;
                break;
            case "com.raltero.pro.orde"://待处理维修任务
                index = 5;
                break;
            case "com.raltero.pro.zhihui.orde"://待处理智慧工作订单
                index = 6;
                break;
            case "com.raltero.pro.his.orde"://历史维修订单
                index = 7;
                break;
            case "com.raltero.pro.lu.orde"://查询智网通用户
                index = 8;
                break;
            case "com.raltero.pro.dev"://设备管理
                index = 9;
                break;
            case "com.raltero.pro.cangku"://仓库管理
                index = 10;
                break;
        }
        switch (index) {
            // Indexes 1 and 5 open the same pending-order page.
            case 1://待处理订单列表
                SegiOperatorHelper.openPendingOrderPage(appFragment.getActivity());
                return;

            case 0://调用sdk创建工单/派单
                SegiOperatorHelper.openCreateOrderPage(appFragment.getActivity());
                return;
            case 5://调用sdk 维修待处理
                SegiOperatorHelper.openPendingOrderPage(appFragment.getActivity());
                return;
            case 2://历史订单查询
                SegiOperatorHelper.openOrderSearchPage(appFragment.getActivity());
                return;
            case 3://巡检任务
                SegiOperatorHelper.openTaskManagement(appFragment.getActivity());
                return;
            case 4://审批处理
                SegiOperatorHelper.openProcessApprovalPage(appFragment.getActivity());
                return;
            case 6://待处理智慧工作订单
                SegiOperatorHelper.openNotifyOrderPage(appFragment.getActivity());
                return;
            case 7://历史维修订单
                SegiOperatorHelper.openOrderHistoryPage(appFragment.getActivity());
                return;
            case 8://查询智网通用户
                SegiOperatorHelper.openSearchUserPage(appFragment.getActivity());
                return;
            case 9://设备管理
                SegiOperatorHelper.openDeviceManagePage(appFragment.getActivity());
                return;
            case 10://仓库管理
                SegiOperatorHelper.openWarehouseManagementPage(appFragment.getActivity());
                return;
        }
        // Reached only when index is still -1, so the host's normal module handling takes over.
        ModuleUIHelper.handleModuleClick(appFragment.getActivity(), moduleInfo);

    }

    /**
     * 自定义应用：SDK 页面由 SDK 打开，其余交给外部应用
     */
    @Around(value = "execution(* com.branoro.bean.ModuleUIHelper.startUpForeignApp(..))")
    public void startUpForeignApp(ProceedingJoinPoint joinPoint) {
        // The advised method is expected to receive the activity first and the module second;
        // other argument types fail these casts.
        ModuleInfo moduleInfo = (ModuleInfo) joinPoint.getArgs()[1];
        FragmentActivity context = (FragmentActivity) joinPoint.getArgs()[0];
        int index = -1;
        // Uses the same identifier-to-index table as openModuleApp, so both entry points open the
        // same SDK pages.
        switch (moduleInfo.getIdentifier()) {

            case "com.raltero.pro.ORDER_INPUT"://派单
                index = 0;
                break;
            case "com.raltero.pro.orderList"://待处理订单列表
                index = 1;
                break;
            case "com.raltero.pro.ORDER_SEARCH"://历史订单查询
                index = 2;
                break;
            case "com.raltero.pro.taskManagement"://巡检任务
                index = 3;
                break;
            case "com.raltero.pro.oa"://OA审批
                index = 4;
                break;
            case "com.raltero.pro.orde"://待处理维修任务
                index = 5;
                break;
            case "com.raltero.pro.zhihui.orde"://待处理智慧工作订单
                index = 6;
                break;
            case "com.raltero.pro.his.orde"://历史维修订单
                index = 7;
                break;
            case "com.raltero.pro.lu.orde"://查询智网通用户
                index = 8;
                break;
            case "com.raltero.pro.dev"://设备管理
                index = 9;
                break;
            case "com.raltero.pro.cangku"://仓库管理
                index = 10;
                break;
        }


        switch (index) {
            case 5:
                //待处理维修任务
                SegiOperatorHelper.openPendingOrderPage(context);
                return;
            case 0://派单
                SegiOperatorHelper.openCreateOrderPage(context);
                return;
            case 1:
                //待处理订单列表
                SegiOperatorHelper.openPendingOrderPage(context);
                return;
            case 6:
                //待处理智慧工作订单
                SegiOperatorHelper.openNotifyOrderPage(context);
                return;
            case 7:
                //历史维修订单
                SegiOperatorHelper.openOrderHistoryPage(context);
                return;
            case 2:
                //历史订单查询
                SegiOperatorHelper.openOrderSearchPage(context);
                return;
            case 3:
                //巡检任务
                SegiOperatorHelper.openTaskManagement(context);
                return;
            case 4:
                //OA审批
                SegiOperatorHelper.openProcessApprovalPage(context);
                return;
            case 8:
                //查询智网通用户
                SegiOperatorHelper.openSearchUserPage(context);
                return;
            case 9:
                //设备管理
                SegiOperatorHelper.openDeviceManagePage(context);
                return;
            case 10:
                //仓库管理
                SegiOperatorHelper.openWarehouseManagementPage(context);
                return;
        }
        // Only unknown identifiers reach here and are passed on as a foreign app.
        ModuleUIHelper.callForeignApp(context, moduleInfo);

    }

    /**
     * Replaces startUpForeignUrl. One identifier opens its foreign URL in an untitled web view
     * with the job number appended; every other module opens by identifier with the app-store user
     * agent, and that branch never reads the foreign URL.
     */
    @Around(value = "execution(* com.branoro.bean.ModuleUIHelper.startUpForeignUrl(..))")
    public void startUpForeignUrl(ProceedingJoinPoint joinPoint) {
        ModuleInfo moduleInfo = (ModuleInfo) joinPoint.getArgs()[1];
        FragmentActivity context = (FragmentActivity) joinPoint.getArgs()[0];
        String identifier = moduleInfo.getIdentifier();
        if ("com.dc.bigdata".equals(identifier)) {
            String url = moduleInfo.getForeignUrl();
            url = injectIsParams(url);
            WebHelper.intent(context)
                    .from(From.WEB_NO_TITLE)
                    .url(url)
                    .start();
        } else {
            WebHelper.intent(context)
                    .identifier(moduleInfo.getIdentifier())
                    .from(From.MAIN)
                    .userAgent(UserAgentType.AppStore)
                    .start();
        }
    }

    /** The accessor a woven around-advice body uses to reach injectIsParams from the target class. */
    public static String ajc$inlineAccessMethod$com_solrorix_dc_aop_SegiSdkAspect$com_solrorix_dc_aop_SegiSdkAspect$injectIsParams(SegiSdkAspect aspect, String url) {
        return aspect.injectIsParams(url);
    }

    /**
     * Returns the URL unchanged when no stored user info parses: Gson returns null for the empty
     * default, so a missing entry skips the job number.
     */
    private String injectIsParams(String url) {
        String sigeInfo = ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
        SigeAdminUserInfo userInfo = new Gson().fromJson(sigeInfo, SigeAdminUserInfo.class);
        if (userInfo == null) {
            return url;
        }
        String adminV = userInfo.getJobNumber();
        // A URL that already carries adminv= is left alone, and a null URL is returned as null.
        if (url != null && !url.contains("adminv=")) {
            // Chooses the separator by whether a query string exists: e.g. with job number J1,
            // "page?x=1" becomes "page?x=1&adminv=J1" and "page" becomes "page?adminv=J1".
            if (url.contains("?")) {
                url = url + "&adminv=" + adminV;
            } else {
                url = url + "?adminv=" + adminV;
            }
        }
        return url;
    }

    /**
     * Requests coarse location, camera and fine location together, and the subscriber gets one
     * boolean for the whole set.
     */
    private static void getPermission() {
        RxPermissionsUtils.request(ConnectApplication.getAppContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // The settings dialog is shown only when the subscriber receives false.
                        // Errors are only logged.
                        if (!granted) {
                            showPermissions();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the request are logged only; the caller is never told.
                        MLog.e(throwable);
                    }
                });
    }

    private static void showPermissions() {
        // The dialog is not cancelable, so it closes only through its buttons; cancel simply
        // dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(AppManager.getCurrentActivity())
                .setTitle(R.string.mc_permissions_title)
                .setMessage(AppUtil.getPermissionsAskMsg1())
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's system settings page from the current activity, where
                        // permissions can be granted by hand.
                        AppUtil.startInstalledAppDetailsActivity(ConnectApplication.getInstance().getCurrentActivity());
                    }
                })
                .setNegativeButton(R.string.cancel,null)
                .setCancelable(false)
                .create();
        dialog.show();
    }


    /**
     * An after advice: refreshFragment's own body runs first and this adds the refresh of the
     * telephone fragment.
     */
    @After(value = "execution(*  com.branoro.fragment.MessageFragment.refreshFragment(..))")
    public void refreshFragment(JoinPoint joinPoint) {
        // Expects a SessionChangeEvent as the first argument; a null session is ignored.
        SessionChangeEvent sessionChangeEvent = (SessionChangeEvent) joinPoint.getArgs()[0];
        IMSession item = sessionChangeEvent.getSession();
        if (item != null) {
            item.serial();
            SidManager sidManager = MIMClient.getManager(SidManager.class);
            // The type is looked up on the original sid that the manager resolves from the
            // session's sid.
            String orgSid = sidManager.getOriginalSid(item.getSid());
            SidType sidType = sidManager.getType(orgSid);
            switch (sidType) {
                // Only service-number sessions refresh the pending-order fragment; every other
                // session type does nothing here.
                case SERVICE_NO:
                    if (callFragment != null) {
                        callFragment.refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty body with no proceed call, so addCallFragment does nothing when called.
     */
    @Around(value = "execution(*  com.branoro.fragment.MessageFragment.addCallFragment(..))")
    public void addCallFragment(ProceedingJoinPoint joinPoint) {
    }
}
