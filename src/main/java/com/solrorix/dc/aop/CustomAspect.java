/*
 * Changes the host application's startup, login, home, contacts, settings, web-module and chat
 * behavior through AspectJ advice. A single instance is created when the class loads and runs all
 * advice. Its only mutable field is the flag that keeps the door SDK from being set up twice.
 * @Before and @After advice add steps around a host method. Each @Around advice either returns its
 * own value without calling proceed, or calls proceed only on some branches, so the host body runs
 * only there. Stored user info, read as JSON from ConfigBean, drives several visibility and
 * routing choices. File downloads pass through a mime filter, a permission request and a remote
 * plugin call, whose callback picks a viewer by file extension.
 */
package com.solrorix.dc.aop;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.drarezo.PaySDK;
import com.drarezo.aop.checker.MucChecker;
import com.drarezo.api.HomePage;
import com.drarezo.http.result.Result;
import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.LockActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.PicViewerActivity;
import com.branoro.activity.ScanLoginActivity;
import com.branoro.activity.SettingActivity;
import com.branoro.activity.SettingFingerUnlockActivity;
import com.branoro.activity.SettingUnlockActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.MucServerListBean;
import com.branoro.bean.SeckenPatternBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.brcode.BRCode;
import com.branoro.brcode.handler.AppHandler;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.ProcessType;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.ContactGroupFragment;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McBaseFragment;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.FindMenuList;
import com.branoro.rest.Cookie;
import com.branoro.rest.MucSigeRestApi;
import com.branoro.rest.bean.CheckDept;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.type.AppSortMode;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.utils.FileUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IOpenFileCallBack;
import com.solrorix.dc.R;
import com.solrorix.dc.activity.DcPropertyOrgActivity;
import com.solrorix.dc.activity.DcYBSPropertyOrgActivity;
import com.solrorix.dc.aidl.DcMissionAidlImpl;
import com.solrorix.dc.coco.CocoHelperKt;
import com.solrorix.dc.coco.TaskType;
import com.solrorix.dc.event.EmpCareEvent;
import com.solrorix.dc.event.EventBusReceiver;
import com.solrorix.dc.fragment.WorkplaceFragment;
import com.solrorix.dc.service.DcWebService;
import com.solrorix.dc.util.OperatorHelper;
import com.solrorix.dctest.IDcMissionAidlInterface;
import com.lanrobex.PDFActivity;
import com.lanrobex.PresentationIMGActivity;
import com.lanrobex.SpreadsheetActivity;
import com.lanrobex.WordActivity;
import com.raltero.open.door.DoorConfig;
import com.raltero.open.door.SegiDoorSystemManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.selbemex.SELBEMEXPreferences;
import com.selbemex.webrtc.RTCManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.gotev.uploadservice.UploadService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every pointcut here is an execution pointcut on a named host method, so each advice runs inside
 * that method's own call, on the caller's thread.
 */
@Aspect
public class CustomAspect {

    /**
     * Holds whatever the static initializer threw while building the instance, so aspectOf can
     * attach it as the cause when no instance exists.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * The one instance that all advice runs on. It stays null when construction failed in the
     * static block.
     */
    public static CustomAspect ajc$perSingletonInstance = null;

    static {
        // A failure here is caught and kept instead of failing class loading. hasAspect then
        // reports false, and aspectOf reports the saved cause.
        try {
            CustomAspect.ajc$postClinit();
        } catch (Throwable e) {
            CustomAspect.ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        CustomAspect.ajc$perSingletonInstance = new CustomAspect();
    }

    /**
     * Returns the singleton, or throws NoAspectBoundException carrying the saved init failure when
     * the instance was never built.
     */
    public static CustomAspect aspectOf() {
        if (CustomAspect.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.solrorix.dc.aop.CustomAspect", CustomAspect.ajc$initFailureCause);
        }
        return CustomAspect.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return CustomAspect.ajc$perSingletonInstance != null;
    }

    /**
     * Set on the first run of initOpenDoorSdk, so later server-list callbacks do not set up the
     * door SDK again. It sits on the singleton, so it holds for the whole process.
     */
    private boolean hasInitOpenDoorSdk = false;

    /**
     * 禁用自动登录
     *
     * @param joinPoint
     */
    @Before("execution(* com.branoro.ConnectApplication.initSDK(..))")
    public void connectApplicationInitSdk(JoinPoint joinPoint) {
        // Runs before initSDK, so the map SDK starts with automatic login off.
        // connectApplicationInitWhenLoginSuccess turns it back on only after a login has
        // succeeded.
        com.branoro.map.sdk.MapSDK.disAbleAutoLogin();
    }

    /**
     * 打开自动登录
     *
     * @param joinPoint
     */
    @Before("execution(* com.branoro.ConnectApplication.initWhenLoginSuccess(..))")
    public void connectApplicationInitWhenLoginSuccess(JoinPoint joinPoint) {
        com.branoro.map.sdk.MapSDK.setEnableAutoLogin();
    }

    /**
     * 切换图片上传对应包下的服务
     */
    @After("execution(* com.branoro.ConnectApplication.onCreate(..))")
    public void afterAppCreate(final JoinPoint joinPoint) {
        // Runs after the application's onCreate, so these static settings are in place before any
        // upload or payment screen can use them.
        UploadService.NAMESPACE = "com.solrorix.dc";

        PaySDK.setWeixin_appsecret("YOUR_WEIXIN_APP_SECRET");
        PaySDK.setWeixin_appid("YOUR_WEIXIN_APP_ID");


        // A PC-login code (a URL of the PC-login server with the code's uuid) opens the scan login;
        // any other scanned text is wrapped as {"result": text}, stored as plugin extras, and then the
        // scan_url page is opened to read it.
        BRCode.setDefaultHandler(new AppHandler() {
            @Override
            public void handler(String result) {
                // The join point target is the application, so activities are started from an
                // application context, which is why FLAG_ACTIVITY_NEW_TASK is added below.
                Context context = (Context)joinPoint.getTarget();
                // Only results that start with the configured scan-login URL are parsed. For
                // example, that prefix plus "?uuid=ab12" gives uuid "ab12". Any other text, or a
                // matching URL without a uuid parameter, leaves uuid null and takes the generic
                // path.
                String uuid = result.startsWith(BuildConfigHelper.string("MAS_SCAN_LOGIN_URL")) ? Uri.parse(result).getQueryParameter("uuid") : null;
                if (uuid != null) {
                    context.startActivity(new Intent(context, ScanLoginActivity.class).putExtra("uuid", uuid)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result",result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginBean.getInstance(context).setExtras(jsonObject);
                WebHelper.intent(context)
                        .url(MucServerListBean.getValueUrl("scan_url"))
                        .from(From.WEB)
                        .userAgent(UserAgentType.IMPush)
                        .start();
            }
        });


        //视频会议sdk
        Application app = (Application)joinPoint.getTarget();

        // Video-conferencing preferences with log printing turned on. The same prefs object later
        // receives the close-video image path.
        SELBEMEXPreferences prefs =new SELBEMEXPreferences(app);
        prefs.setPrintLogs(true);
        // The RTC manager is initialized with the application before its static identity fields
        // are assigned here.
        RTCManager.init(app);
        RTCManager.DEVICE_TYPE = "Android";
        RTCManager.APPLICATION_ID = "com.solrorix.dc";
        RTCManager.VERSION_NAME = "2.5.3";
        RTCManager.OEM = "oem";

        // Copies the close-video image out of raw resources on first launch and records its path
        // in prefs.
        copyCloseVideoImageFromRaw(app, prefs);

        //延迟把音频模式恢复为 MODE_NORMAL
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 2000 ms after onCreate on the looper of the thread that ran onCreate,
                // because the Handler was built with no explicit looper.
                AudioManager audioMgr = (AudioManager)ConnectApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                audioMgr.setMode(AudioManager.MODE_NORMAL);
                Log.i("Hello","AudioManager setMode MODE_NORMAL!");
            }
        }, 2000);

        //前台时注册 EventBus 接收者，后台时注销
        final EventBusReceiver receiver = new EventBusReceiver();

        // One receiver instance is shared by both callbacks, so register and unregister always act
        // on the same object. EventBus throws if an object is registered twice, so this relies on
        // foreground and background callbacks alternating.
        ConnectApplication.getInstance().registerMcAppCallbacks(new McAppCallbacks() {
            @Override
            public void onAppStartup() {

            }

            @Override
            public void onAppForeground(long durationMs) {
                EventBus.getDefault().register(receiver);
            }

            @Override
            public void onAppBackground(long activeDurationMs) {
                EventBus.getDefault().unregister(receiver);
            }
        });

    }


    /**
     * 默认只处理员工关怀推送
     *
     * @param bean
     * @param contentItem
     */
    private void recSNPush(final IMMessage bean, ServicePushInfo contentItem) {
        try {
            // A null item or a push id of 0 or less is ignored, because the id is the key that is
            // later stored in empCareEndIds.
            if (contentItem == null || contentItem.getPushId() <= 0) {
                return;
            }

            List<ServiceMessageInfo> msgs = contentItem.getMsgList();
            // Only the first message whose extras parse as JSON is acted on. Every path through
            // the body ends in a return, and only a throw, such as a parse failure, moves the loop
            // on to the next message.
            for (ServiceMessageInfo msg : msgs) {
                try {

                    JSONObject json = new JSONObject(msg.getExtras());

                    boolean employeeCare = false;
                    // The flag counts when it is the number 1 or the string "1". Any other value,
                    // including a missing key, leaves it false.
                    if (json.optInt("employeeCare") == 1 || "1".equals(json.optString("employeeCare"))) {//员工关怀标记
                        employeeCare = true;
                    }


                    //如果过期了就不需要处理
                    try {
                        // expirationTime is compared with currentTimeMillis as epoch milliseconds.
                        // A value of 0 or a missing key means no expiry; a value such as 1000 lies
                        // in the past and ends processing.
                        if (json.optLong("expirationTime") > 0 && json.optLong("expirationTime") < System.currentTimeMillis()) {
                            return;
                        }
                    } catch (Exception e) {

                    }

                    //如果过期了就不需要处理
                    try {
                        // A second check reads the value as text. A non-numeric string makes
                        // Long.parseLong throw, and the catch lets processing go on as if there
                        // were no expiry.
                        if (!TextUtils.isEmpty(json.optString("expirationTime")) && Long.parseLong(json.optString("expirationTime")) < System.currentTimeMillis()) {
                            return;
                        }
                    } catch (Exception ex) {

                    }


                    // A message that is not flagged, or has no jumpUrl starting with "http", does
                    // nothing here and still ends the method at the return below.
                    if (employeeCare) {

                        String jumpUrl = json.optString("jumpUrl");

                        if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.trim().startsWith("http")) {
                            // The message is marked as locally read before the duplicate check, so
                            // a repeat delivery is also marked read.
                            bean.setIsLocalRead(1);
                            // 处理过了的员工关怀消息, 第二次收到就不要再处理了
                            final String empCareEndIds = ConfigBean.getInstance().get("empCareEndIds");
                            // empCareEndIds holds a JSON array of handled push ids. A missing or
                            // malformed value leaves the empty array built here, so the check
                            // starts with no history.
                            JSONArray jsonArray = new JSONArray();
                            try {
                                jsonArray = new JSONArray(empCareEndIds);
                            } catch (Exception e) {
                            }

                            // Linear scan over the stored ids. A match means this push was already
                            // handled, and nothing more happens.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.optInt(i) == contentItem.getPushId()) {
                                    MLog.e("已处理的员工关怀消息:" + contentItem.getPushId());
                                    return;
                                }
                            }
                            // The id is saved before the page is shown, so any later delivery of
                            // the same push is skipped even if opening the page fails.
                            jsonArray.put(contentItem.getPushId());
                            ConfigBean.getInstance().config("empCareEndIds", jsonArray.toString());

                            // In the background, the URL is posted as a sticky event after any
                            // earlier one is removed, so only the latest employee-care URL waits
                            // for a subscriber.
                            if (ConnectApplication.getInstance().isAppBackground()) {

                                EventBus.getDefault().removeStickyEvent(EmpCareEvent.class);
                                EventBus.getDefault().postSticky(new EmpCareEvent(jumpUrl));

                                return;
                            }

                            // In the foreground, the page opens at once in a full-screen module
                            // activity without a title bar.
                            WebHelper.intent(ConnectApplication.getInstance(), "com.branoro.activity.Module1")
                                    .url(jumpUrl)
                                    .from(From.WEB_NO_TITLE)
                                    .fullscreen()
                                    .userAgent(UserAgentType.ServiceNo)
                                    .start();

                        }
                    }
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

        }
    }


    /**
     * 将RAW中的图像COPY到files目录
     *
     * @param application
     * @param prefs
     */
    private void copyCloseVideoImageFromRaw(Application application, SELBEMEXPreferences prefs) {
        // The target path is fixed under the app's files directory. The copy happens only when
        // that file does not exist yet, so later launches reuse it.
        String imagePath = application.getFilesDir().getAbsolutePath() + File.separator + "close_video.png";
        InputStream inputStream = application.getResources().openRawResource(R.raw.close_video);
        FileOutputStream fos = null;

        File file = new File(imagePath);
        try {
            if (!file.exists()) {
                fos = new FileOutputStream(file);
                // The buffer is sized from available(). The loop reads until end of stream and
                // writes only the count that each read returned.
                byte[] buffer = new byte[inputStream.available()];
                int lenght;
                while ((lenght = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, lenght);
                }
                fos.flush();

                fos.close();
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes both streams on every path, including when the copy threw
            // partway through.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fos);
        }
        // The path is set in prefs on every call: when the file was just copied, when it already
        // existed, and when the copy threw.
        prefs.setImageFilePath(imagePath);
    }

    /**
     * Runs after the host saves a push. The message and push info are taken from the first two
     * arguments; a cast failure is printed and not passed back to the host.
     */
    @After("execution(*  com.branoro.bean.ServiceNoBean.onSavePushFromSession(..))")
    public void onSavePushFromSession(JoinPoint joinPoint) {

        try {
            IMMessage bean = (IMMessage) joinPoint.getArgs()[0];
            ServicePushInfo contentItem = (ServicePushInfo) joinPoint.getArgs()[1];
            recSNPush(bean, contentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces SplashActivity.goTo entirely. This advice never calls proceed; the join point is
     * handed to a MucChecker, and its constructor decides what happens next.
     */
    @Around("execution(*  com.branoro.activity.SplashActivity.goTo(..))")
    public void aroundGoTo(ProceedingJoinPoint joinPoint) {
        new MucChecker(joinPoint);
    }

    /**
     * Replaces the home layout without calling proceed. The host's layoutView never runs, and the
     * fragment receives dc_fragment_home inflated against its container but not attached to it.
     */
    @Around("execution(* com.branoro.fragment.HomeFragment.layoutView(..))")
    public View homeLayoutView(JoinPoint joinPoint) {
        LayoutInflater inflater = (LayoutInflater) joinPoint.getArgs()[0];
        ViewGroup container = (ViewGroup) joinPoint.getArgs()[1];
        View view = inflater.inflate(R.layout.dc_fragment_home, container, false);
        return view;
    }

    @After("execution(*  com.branoro.fragment.ContactGroupFragment.refreshAccess(..))")
    public void refreshAccess(JoinPoint joinPoint) {
        // Runs after the contacts header access is refreshed. It wires the two header entries and
        // sets their visibility.
        final ContactGroupFragment contactGroupFragment = (ContactGroupFragment) joinPoint.getTarget();
        // Clicking wy_layout opens the org screen for the user's job community. The click does
        // nothing when no user info is stored or the community is 0.
        View wy_layout = contactGroupFragment.header.findViewById(R.id.wy_layout);

        wy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SigeAdminUserInfo userInfo = getUserInfo();
                if (userInfo != null && userInfo.getJobCommunity() != 0) {
                    Intent intent = new Intent(contactGroupFragment.getActivity(), DcPropertyOrgActivity.class);
                    // The dept id is passed as text; for example, community 15 becomes "15".
                    intent.putExtra("dept_id", "" + userInfo.getJobCommunity());
                    intent.putExtra("dept_name", userInfo.getJobCommunityName());

                    contactGroupFragment.getActivity().startActivity(intent);
                }
            }
        });

        final View gys_layout = contactGroupFragment.header.findViewById(R.id.gys_layout);
        wy_layout.setVisibility(isDcManager() ? View.VISIBLE : View.GONE);
        gys_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking gys_layout opens the group-level org screen with an empty dept id and a
                // fixed name.
                Intent intent = new Intent(contactGroupFragment.getActivity(), DcYBSPropertyOrgActivity.class);
                intent.putExtra("dept_id", "");
                intent.putExtra("dept_name", "集团");

                contactGroupFragment.getActivity().startActivity(intent);
            }
        });
        // Shows wy_layout only for users whose stored job community is positive.
        wy_layout.setVisibility(isWuye() ? View.VISIBLE : View.GONE);
        // The last login uid from config is passed to the check exactly as stored.
        String uid = ConfigBean.getInstance().get("sys_last_login_uid");


        // gys_layout keeps the state the layout gave it until the server answers. The check runs
        // on the io scheduler, and the result is applied on the main thread. An error is only
        // logged and leaves the view unchanged.
        MucSigeRestApi.client().checkDeptOfProvider("c306e250", uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckDept>() {
                    @Override
                    public void accept(CheckDept checkDept) throws Exception {
                        gys_layout.setVisibility(checkDept.isData() ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

    }

    @Around("execution(*  com.branoro.bean.ModuleUIHelper.openAction(..))")
    public void aroundOpenAction(ProceedingJoinPoint joinPoint) {
        // Only the module identifier "org.opendoor" is handled here. Every other module falls
        // through to the host's own openAction through proceed.
        Context activity = (Context) joinPoint.getArgs()[0];
        ModuleInfo module = (ModuleInfo) joinPoint.getArgs()[1];
        boolean handle = false;
        switch (module.getIdentifier()) {
            case "org.opendoor":
                // The community id from the cookie is preferred. The stored job community is used
                // only when the cookie value is empty.
                String communityId = Cookie.communityId;
                SigeAdminUserInfo sigeAdminUserInfo = getUserInfo();
                // Without stored user info, a retry toast is shown and the host action does not
                // run either, because this returns before proceed.
                if (sigeAdminUserInfo == null) {
                    ToastUtils.showShort(activity, R.string.strNotificationClickToRetry);
                    return;
                }
                String userId = "" + sigeAdminUserInfo.getUserId();
                // The stored job community is turned into text, so community 0 gives "0", and that
                // value is then passed to the door system.
                if (TextUtils.isEmpty(communityId) && sigeAdminUserInfo != null) {
                    communityId = "" + getUserInfo().getJobCommunity();
                }
                if (!TextUtils.isEmpty(communityId)) {
                    SegiDoorSystemManager.enterDoorSystemByToken(activity, userId, communityId, Cookie.getToken());
                } else {
                    SegiDoorSystemManager.enterDoorSystemByToken(activity, userId, "", Cookie.getToken());
                }
                // Marks the module as handled, so the proceed below is skipped.
                handle = true;
                break;
            default:
                break;
        }
        if (!handle) {
            try {
                // Any throwable from the host's openAction is printed and swallowed here, not
                // passed back to the caller.
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @After("execution(* com.branoro.ConnectApplication.onMucServerListOK(..))")
    public void onMucServerListOK(JoinPoint joinPoint) {
        // Runs after the server list has loaded, because the door SDK config needs the "sige_api"
        // URL from MucServerListBean.
        initOpenDoorSdk((Application) joinPoint.getTarget());
    }


    private void initOpenDoorSdk(Application application) {
        // Runs once per process. If the server list loads again, a changed URL is not applied to
        // the door SDK.
        if (!hasInitOpenDoorSdk) {
            hasInitOpenDoorSdk = true;

            DoorConfig config = new DoorConfig();
            config.setServerUrl(MucServerListBean.getValueUrl("sige_api"));
            config.setServiceType(2);
            config.setDoorIconId(0);
            config.setDoorThemeColorId(0);
            config.setFrequentlyUsedDoorBgId(0);

            MLog.i("init open sdk: url(" + config.getServerUrl() + ")");

            SegiDoorSystemManager.init(application, config);
        }
    }

    public boolean isDcManager() {
        // Uses the one-argument ConfigBean.get, while isWuye and getUserInfo pass a default and a
        // third flag. Empty or missing info gives false. Malformed JSON makes Gson throw, and this
        // method does not catch it.
        String sigeUserInfoStr = ConfigBean.getInstance().get("user_dc_sige_user_info");
        if (!TextUtils.isEmpty(sigeUserInfoStr)) {
            SigeAdminUserInfo sigeAdminUserInfo = new Gson().fromJson(sigeUserInfoStr, SigeAdminUserInfo.class);
            if (sigeAdminUserInfo.isManager()) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True only when stored user info exists and its job community is above 0; for example, 0 or
     * -1 gives false. It is static and has no instance state.
     */
    public static boolean isWuye() {
        String sigeUserInfoStr = ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
        if (!TextUtils.isEmpty(sigeUserInfoStr)) {
            SigeAdminUserInfo sigeAdminUserInfo = new Gson().fromJson(sigeUserInfoStr, SigeAdminUserInfo.class);
            if (sigeAdminUserInfo.getJobCommunity() > 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Deserializes a new object on every call, and returns null when nothing is stored. Each
     * caller in this aspect either checks for null or catches the exception that follows.
     */
    public SigeAdminUserInfo getUserInfo() {
        String sigeUserInfoStr = ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
        if (!TextUtils.isEmpty(sigeUserInfoStr)) {
            SigeAdminUserInfo sigeAdminUserInfo = new Gson().fromJson(sigeUserInfoStr, SigeAdminUserInfo.class);
            return sigeAdminUserInfo;
        } else {
            return null;
        }
    }

    @Around("execution(*  com.branoro.fragment.MessageFragment.getCreateView(..))")
    public View onViewCreatedMessageFragment(ProceedingJoinPoint joinPoint) {
        LayoutInflater inflater = (LayoutInflater) joinPoint.getArgs()[0];
        ViewGroup container = (ViewGroup) joinPoint.getArgs()[1];

        View view = inflater.inflate(R.layout.dc_fragment_message, container, false);

        return view;
    }

    @Around("execution(* com.branoro.fragment.ContactGroupFragment.getCreateView(..))")
    public View onViewCreatedContactFragment(ProceedingJoinPoint joinPoint) {
        LayoutInflater inflater = (LayoutInflater) joinPoint.getArgs()[0];
        ViewGroup container = (ViewGroup) joinPoint.getArgs()[1];

        View view = inflater.inflate(R.layout.dc_fragment_contact, container, false);

        return view;
    }

    @After("execution(* com.branoro.activity.SettingActivity.onCreate(..))")
    public void onSettingActivityCreate(JoinPoint joinPoint) {
        // Runs after settings onCreate, so the views already exist. It hides the language entry
        // and the share row; a missing view id would make findViewById return null and throw here.
        SettingActivity settingActivity = (SettingActivity) joinPoint.getTarget();
        settingActivity.settingLanguageLayout.setVisibility(View.GONE);
        settingActivity.findViewById(R.id.setting_share_ll).setVisibility(View.GONE);
    }

    @After("execution(* com.branoro.activity.LoginActivity.onCreate(..))")
    public void onLoginCreate(JoinPoint joinPoint) {
        // Hides the language switch on the login screen once onCreate has built it.
        LoginActivity loginActivity = (LoginActivity) joinPoint.getTarget();
        loginActivity.findViewById(R.id.login_language).setVisibility(View.GONE);
    }

    @After("execution(* com.branoro.ConnectApplication.onCreate(..))")
    public void onApplicationCreate(JoinPoint joinPoint) {
        // A second @After on ConnectApplication.onCreate, alongside afterAppCreate. This one acts
        // only in the main process, so other processes of the app do not start the web service or
        // the operator SDK.
        ConnectApplication application = (ConnectApplication) joinPoint.getTarget();
        ProcessType processType = AppUtil.getProcess(application);
        switch (processType) {
            case MAIN:
                // A failure to start the service is dropped, so the operator SDK below still
                // initializes.
                try {
                    application.startService(new Intent(application, DcWebService.class));
                } catch (Throwable e) {
                }
                // 初始化运营商相关SDK
                OperatorHelper.getInstance().initSdk(application, 208088);
                break;
            default:
                break;

        }
    }


    @Around("execution(* com.branoro.fragment.FoundFragment.initFindMenuData(..))")
    public List<FindMenuList> initFindMenuData(ProceedingJoinPoint joinPoint) {
        List<FindMenuList> data = (List<FindMenuList>) joinPoint.getArgs()[0];
        if (data != null) {
            for (FindMenuList findMenuList : data) {
                String hrefContent = findMenuList.getHrefContent();
                if (!TextUtils.isEmpty(hrefContent)) {
                    try {
                        JSONObject jsonObject = new JSONObject(hrefContent);

                        // getString throws when mc_widget_identifier is missing, and the catch
                        // turns that into skipping the entry.
                        String identifier = jsonObject.getString("mc_widget_identifier");
                        if (TextUtils.equals("com.branoro.manager.mideaChat", identifier)) {
                            if (!isWuye()) {
                                //非物业员工不显示该菜单
                                data.remove(findMenuList);
                                // The loop breaks right after the removal, so the for-each
                                // iterator is not advanced over a modified list, which would throw
                                // ConcurrentModificationException. Only the first matching entry
                                // is removed.
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return data;
    }

    @Around("execution(*  com.branoro.web.plugin.McUserPlugin.customUser(..))")
    public void aroundCustomUser(ProceedingJoinPoint joinPoint) {
        JSONObject jsonObject = (JSONObject) joinPoint.getArgs()[0];

        try {
            SigeAdminUserInfo sigeAdminUserInfo = getUserInfo();
            // With no stored user info, the NullPointerException is caught and logged, and the
            // object is left without the key.
            jsonObject.put("communityId", "" + sigeAdminUserInfo.getJobCommunity());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @After("execution(* com.branoro.activity.ContactChooserActivity.afterViews(..))")
    public void afterViews(JoinPoint joinPoint) {
        ContactChooserActivity contactChooserActivity = (ContactChooserActivity) joinPoint.getTarget();
        // Runs after afterViews, so the custom action bar already exists when its title is
        // replaced.
        contactChooserActivity.getCustomActionBar().setTitle("通讯录");
    }

    @Around("execution(* com.branoro.activity.ModuleWebActivity.isShowLoading(..))")
    public boolean isShowLoading(JoinPoint join) {
        return false;
    }

    @Around("execution(* com.branoro.activity.ModuleWebActivity.isSetTokenInCookies(..))")
    public boolean isSetTokenInCookies(ProceedingJoinPoint join) {
        return true;
    }

    @Around("execution(*  com.branoro.activity.LoginActivity.getObservable(..))")
    public Observable<Boolean> getObservable(ProceedingJoinPoint joinPoint) {
        LoginActivity loginActivity = (LoginActivity) joinPoint.getTarget();
        return RxPermissionsUtils.request(loginActivity, Manifest.permission.READ_PHONE_STATE)
                .compose(loginActivity.<Boolean>bindToLifecycle());
    }

    @Around("execution(*  com.branoro.activity.SplashActivity.getObservable(..))")
    public Observable<Boolean> getSplashObservable(ProceedingJoinPoint joinPoint) {
        SplashActivity splashActivity = (SplashActivity) joinPoint.getTarget();
        return RxPermissionsUtils.request(splashActivity, Manifest.permission.READ_PHONE_STATE)
                .compose(splashActivity.<Boolean>bindToLifecycle());
    }

    @Around("execution(* com.branoro.bean.AppBean.getDefaultMode(..))")
    public AppSortMode appBeanGetDefaultMode(ProceedingJoinPoint joinPoint){
        return AppSortMode.CATEGORY_NONE;
    }

    @Around("execution(* com.branoro.fragment.HomeFragment.showFirstFragment(..))")
    public void weaveToHomeFirstFragment(ProceedingJoinPoint joinPoint){
        HomeFragment fragment = (HomeFragment) joinPoint.getTarget();
        fragment.showAppFragment();
        fragment.app_rbtn.setChecked(true);
        fragment.loadFindSettingMam();
    }

    @Around("execution(*  com.branoro.fragment.HomeFragment.createAppFragment(..))")
    public McBaseFragment createFoundWebFragment() {
        return new WorkplaceFragment();
    }

    @Around("execution(* com.branoro.bean.ModuleUIHelper.needFavoriteTip(..))")
    public boolean needFavoriteTip(ProceedingJoinPoint joinPoint){
        return false;
    }

    @Around("execution(* com.branoro.bean.DifferentBean.showCocoTask(..))")
    public Boolean weaveToShowCocoTask(ProceedingJoinPoint joinPoint) throws Throwable{
        return true;
    }

    @Around("execution(* com.branoro.adapter.holder.ChatMessageHelper.createCocoTask(..))")
    public void weaveToCreateCocoTask(ProceedingJoinPoint joinPoint) throws Throwable{
        final BaseActivity activity = (BaseActivity) joinPoint.getArgs()[0];
        IMMessage message = (IMMessage) joinPoint.getArgs()[1];
        // The third argument is unboxed from an Integer, so a null there would throw before any
        // loading is shown.
        int type = (int) joinPoint.getArgs()[2];
        activity.showLoading(false);
        CocoHelperKt.messageTransform(activity, message.getSId(), message, type == 1? TaskType.Mission:TaskType.Schedule, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                activity.hideLoading();
                PluginBean.getInstance(activity).setExtrasStr(s);
                WebHelper.intent(activity)
                        .from(From.MAIN)
                        .identifier(CocoHelperKt.getCocoIdentifier(activity))
                        .start();
                return null;
            }
        });
    }

    @Around("execution(* com.branoro.adapter.holder.ChatMessageHelper.dealWithCoco(..))")
    public void weaveToDealWithCoco(ProceedingJoinPoint joinPoint) throws Throwable{
        BaseActivity activity = (BaseActivity) joinPoint.getArgs()[0];
        IMMessage message = (IMMessage) joinPoint.getArgs()[1];
        CocoHelperKt.detail(activity, message);
    }

    /**
     * 匹配一个插件程序中的binder对象。Key是供插件间寻址的。
     * @param joinPoint
     * @return
     */
    @Around("execution(*  com.branoro.ConnectApplication.matchBinder(..))")
    public IBinder aroundMatchBinder(ProceedingJoinPoint joinPoint) {
        String key = (String) joinPoint.getArgs()[0];
        // Only the IDcMissionAidlInterface class name matches, and it yields a new
        // DcMissionAidlImpl on each call. Every other key gets null because proceed is never
        // called, and a null key throws.
        return key.equals(IDcMissionAidlInterface.class.getName()) ? new DcMissionAidlImpl() : null;
    }


    @Around("execution(*  com.branoro.activity.LoginActivity.gotoMainActivity(..))")
    public void gotoMainActivity(ProceedingJoinPoint joinPoint) {
        LoginActivity activity = (LoginActivity) joinPoint.getTarget();
        // An empty saved pattern counts as not set. With a pattern, MainActivity starts in a new
        // task and is marked as coming from login.
        if (!TextUtils.isEmpty(SettingBean.getInstance().getLockPattern())) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", MainFromType.LOGIN);
            activity.startActivity(intent);
        } else {
            //进入手势密码界面，设置手势密码
            LockActivity.intent(activity).mode(1).force(false).start();
        }

    }

    @Around("execution(*  com.branoro.activity.SettingActivity.confirmLogout(..))")
    public void confirmLogout(ProceedingJoinPoint joinPoint) {
        SettingActivity activity = (SettingActivity) joinPoint.getTarget();
        if (SettingBean.getInstance().isLockPatternSet()) {
            // The "logout" tag is the value that both holdTimeFinish advices below check.
            SeckenPatternBean.getInstance(activity).gotoUnlockPage("logout");
            activity.finish();
        } else {
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Around("execution(* com.branoro.activity.SettingFingerUnlockActivity.holdTimeFinish(..))")
    public void holdTimeFinish(ProceedingJoinPoint joinPoint) {
        SettingFingerUnlockActivity activity = (SettingFingerUnlockActivity) joinPoint.getTarget();
        final String from = (String) joinPoint.getArgs()[0];
        if (!TextUtils.isEmpty(from) && TextUtils.equals("logout", from)) {
            Activity act = AppManager.getPreviousActivity((Activity)activity);
            if(act instanceof MainActivity){
                MainActivity main = (MainActivity) act;
                HomePage page = main.getHomePage();
                if(page instanceof HomeFragment){
                    HomeFragment fragment = (HomeFragment) page;
                    fragment.showAppFragment();
                }
            }
        }
        try {
            // proceed runs on every path, whatever the from value was.
            joinPoint.proceed();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Around("execution(* com.branoro.activity.SettingUnlockActivity.holdTimeFinish(..))")
    public void holdTimeFinishSettingUnlockActivity(ProceedingJoinPoint joinPoint) {
        SettingUnlockActivity activity = (SettingUnlockActivity) joinPoint.getTarget();
        final String from = (String) joinPoint.getArgs()[0];
        if (!TextUtils.isEmpty(from) && TextUtils.equals("logout", from)) {
            Activity act = AppManager.getPreviousActivity((Activity)activity);
            if(act instanceof MainActivity){
                MainActivity main = (MainActivity) act;
                HomePage page = main.getHomePage();
                if(page instanceof HomeFragment){
                    HomeFragment fragment = (HomeFragment) page;
                    fragment.showAppFragment();
                }
            }
        }
        try {
            joinPoint.proceed();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Around("execution(*  com.branoro.activity.LoginActivity.doLogin(..))")
    public void doLogin(ProceedingJoinPoint joinPoint) {
        String mUserName = (String) joinPoint.getArgs()[0];

        LoginActivity activity = (LoginActivity) joinPoint.getTarget();
        checkLogin(mUserName, activity, joinPoint);
    }

    private void checkLogin(String userName, final Activity baseActivity, final ProceedingJoinPoint joinPoint) {
        // Asks the server about the account. A success whose data is the Double 1, 2, 4 or 5 shows
        // a dialog warning that the account is signed in on another device. Any other successful
        // answer, or a failed result, proceeds directly. A request error shows a toast and never
        // proceeds.
        MucSigeRestApi.client().checkUserLogin("c2549d8e", userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        // Only a Double is tested; for example, 3.0 or the String "1" goes
                        // straight to proceed.
                        if (result.isSuccess() && result.getData() instanceof Double) {
                            double data = (Double) result.getData();
                            if (data == 1.0 || data == 2.0 || data == 4.0 || data == 5.0) {
                                // 弹出提示框
                                baseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(baseActivity).setMessage("该账户正在其他设备上登录，是否继续登录")
                                                .setNegativeButton("取消登录", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Cancelling hides loading. The SplashActivity check
                                                        // lets the same callbacks send a splash caller back
                                                        // to the login screen.
                                                        if (baseActivity instanceof BaseActivity) {
                                                            BaseActivity mBaseActivity = (BaseActivity) baseActivity;
                                                            mBaseActivity.hideLoading();
                                                        }
                                                        if (baseActivity instanceof SplashActivity) {
                                                            SplashActivity splashActivity = (SplashActivity) baseActivity;
                                                            splashActivity.goToLogin();
                                                        }
                                                    }
                                                }).setPositiveButton("继续登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                try {
                                                    // Continuing runs the deferred host doLogin. A
                                                    // throwable from it is printed, not rethrown.
                                                    joinPoint.proceed();
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                            }
                                        }).show();
                                    }
                                });

                                // Keeps the proceed below from also running while the dialog waits
                                // for a choice.
                                return;
                            }
                        }
                        try {
                            joinPoint.proceed();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a request error, the deferred login is dropped, so the user must
                        // start it again.
                        ToastBean.getInstance().showToast("登录失败");
                        if (baseActivity instanceof BaseActivity) {
                            BaseActivity mBaseActivity = (BaseActivity) baseActivity;
                            mBaseActivity.hideLoading();
                        }
                        if (baseActivity instanceof SplashActivity) {
                            SplashActivity splashActivity = (SplashActivity) baseActivity;
                            splashActivity.goToLogin();
                        }
                        MLog.e(throwable);
                    }
                });
    }

    @Around("execution(* com.branoro.activity.ModuleWebActivity.downloadFile(..))")
    public void downloadFile(ProceedingJoinPoint joinPoint) {
        // Replaces the web module's download handling. Arguments are read by position: 0 is the
        // url, 2 the content disposition and 3 the mime type.
        final ModuleWebActivity moduleWebActivity = (ModuleWebActivity) joinPoint.getTarget();
        final String url = (String) joinPoint.getArgs()[0];
        final String mimeType = (String) joinPoint.getArgs()[3];
        final String contentDisposition = (String) joinPoint.getArgs()[2];
        loadFileAction(moduleWebActivity, url, mimeType, contentDisposition);
    }

    private void loadFileAction(final ModuleWebActivity moduleWebActivity, final String url, final String mimeType, final String contentDisposition) {
        // The dialog cannot be cancelled by the user. It is dismissed only by the rejection paths
        // below, a refused permission or the plugin's OnFinish callback.
        final Dialog dialog = DialogUtil.showDialog(moduleWebActivity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The name comes from Content-Disposition and is then URL-decoded as UTF-8; for example,
        // "a%20b.pdf" becomes "a b.pdf". If decoding fails, the raw name is kept.
        String fileName = getFileName(contentDisposition);
        try {
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //再判断筛选
        if (!TextUtils.isEmpty(mimeType) && !fileType().contains(mimeType)) {
            if (TextUtils.isEmpty(fileName)) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastBean.getInstance().showToast("该文件格式不支持预览");
                return;
            }
            String extensionName = FileUtil.getExtensionName(fileName);
            if (!TextUtils.isEmpty(extensionName)) {
                // The extension is lowercased before lookup, so REPORT.PDF also matches. An
                // unknown extension gives null, which the list does not contain, so it is
                // rejected.
                String extMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName.toLowerCase());
                if (!fileType().contains(extMimeType)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastBean.getInstance().showToast("该文件格式不支持预览");
                    return;
                }
            }
        }
        // Copied into a final local so the anonymous callback can capture it.
        final String finalFileName = fileName;
        // Both storage permissions are requested before the remote plugin opens the file. A
        // refusal only dismisses the dialog.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new RequestPermissionsCallback() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        if (aBoolean) {
                            // 如果已经取得权限
                            try {
                                // The URL, decoded name and mime type go to the remote plugin,
                                // which reports back through OnFinish and callBack. A
                                // RemoteException here is only printed.
                                WebAidlManger.getInterface().getIPlugin().openFile(url, new IOpenFileCallBack.Stub() {
                                    @Override
                                    public void OnFinish() throws RemoteException {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void callBack(String type, String path, String fileName, String url) throws RemoteException {//使用第三方库查看
                                        // type may arrive with or without a dot; for example,
                                        // "pdf" becomes ".pdf", so the endsWith checks below match
                                        // both forms.
                                        if (!type.startsWith(".")) {
                                            type = "." + type;
                                        }
                                        Intent intent = null;
                                        // Word, text, spreadsheet, slide and pdf types pick a
                                        // viewer and fall through to receive the local path under
                                        // FILE. Image, archive and all other types return from
                                        // their own branches.
                                        if (type.endsWith(".doc") || type.endsWith(".docx") || type.endsWith(".txt")) {
                                            intent = new Intent(AppManager.getCurrentActivity(), WordActivity.class);
                                        } else if (type.endsWith(".xls") || type.endsWith(".xlsx")) {
                                            intent = new Intent(AppManager.getCurrentActivity(), SpreadsheetActivity.class);
                                        } else if (type.endsWith(".ppt") || type.endsWith(".pptx")) {
                                            intent = new Intent(AppManager.getCurrentActivity(), PresentationIMGActivity.class);
                                        } else if (type.endsWith(".pdf")) {
                                            intent = new Intent(AppManager.getCurrentActivity(), PDFActivity.class);
                                        } else if (type.endsWith(".png") || type.endsWith(".jpg") || type.endsWith(".jpeg")
                                                || type.endsWith(".bmp") || type.endsWith(".gif")) {
                                            // Images open a one-item viewer at position 0. It is
                                            // started from the application context, hence
                                            // NEW_TASK.
                                            String[] imgList = new String[]{path};
                                            intent = new Intent(AppManager.getCurrentActivity(), PicViewerActivity.class);
                                            intent.putExtra("urls", imgList);
                                            intent.putExtra("url_pos", 0);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            CommonApplication.getApp().startActivity(intent);
                                            return;
                                        } else if (type.endsWith(".rar") || type.endsWith(".zip") || type.endsWith(".7z")) {
                                            try {
                                                // Archives are handed off as an ArchiveEvent
                                                // carrying the path and the decoded name, for
                                                // whatever EventBus subscriber takes it.
                                                fileName = URLDecoder.decode(fileName, "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            EventBus.getDefault().post(new ArchiveEvent(path, fileName));
                                            return;
                                        } else {
                                            //包名含 boe 时不交给其他应用打开

                                            if (CommonApplication.getApp().getPackageName().contains("boe")) {
                                                ToastBean.getInstance().showToast("该文件格式不支持预览");
                                                return;
                                            }

                                            // Any other type goes to a system ACTION_VIEW with the
                                            // original URL, not the local path, started from the
                                            // application context.
                                            Intent intentThird = new Intent();
                                            intentThird.setAction(Intent.ACTION_VIEW);
                                            Uri uri = Uri.parse(url);
                                            intentThird.setData(uri);
                                            intentThird.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            CommonApplication.getApp().startActivity(intentThird);
                                            return;
                                        }

                                        // Started from the web activity itself. A failed start is
                                        // printed and swallowed.
                                        intent.putExtra("FILE", path);
                                        try {
                                            moduleWebActivity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }, finalFileName, mimeType);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, moduleWebActivity);
    }

    @Around("execution(* com.branoro.activity.ModuleWebActivity.urlLoading(..))")
    public boolean urlLoading(ProceedingJoinPoint joinPoint) {
        return false;
    }


    /**
     * Lets requestPermissions hand back one combined grant result.
     */
    interface RequestPermissionsCallback {
        void onResult(Boolean aBoolean);
    }

    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback callback, final ModuleWebActivity moduleWebActivity) {
        // Builds RxPermissions from the web activity on its UI thread and requests all permissions
        // at once. RxPermissions then emits true only when every one is granted. An error is only
        // logged, so the callback is not called and the dialog stays open.
        moduleWebActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RxPermissions rxPermissions = new RxPermissions(moduleWebActivity);
                rxPermissions.request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (callback != null) {
                                    callback.onResult(aBoolean);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }
        });
    }

    private List<String> fileType() {
        // Builds a new list on every call. Matching uses List.contains, so a mime type must equal
        // an entry exactly; for example, "text/plain; charset=utf-8" is not matched.
        List<String> fileType = new ArrayList<>();
        fileType.add("application/pdf");
        fileType.add("application/msword");
        fileType.add("application/vnd.ms-powerpoint");
        fileType.add("application/vnd.ms-excel");
        fileType.add("application/text");
        fileType.add("download.do?");
        fileType.add("application/x-7z-compressed");
        fileType.add("application/zip");
        fileType.add("application/x-rar-compressed");
        fileType.add("image/png");
        fileType.add("image/jpeg");
        fileType.add("image/bmp");
        fileType.add("image/gif");
        fileType.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        fileType.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        fileType.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        fileType.add("text/plain");
        return fileType;
    }

    private String getFileName(String contentDisposition) {
        // Takes the text after the first "filename=" and strips every double quote; for example,
        // attachment; filename="a.pdf" gives a.pdf. Text after the name, such as a following
        // parameter, is kept. An empty header, or one without "filename=", gives an empty string.
        String htmlFileName = "";
        if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("filename=")) {
            htmlFileName = contentDisposition.split("filename=")[1]; //去掉文件名中的引号
            htmlFileName = htmlFileName.replace("\"", "");
        }
        return htmlFileName;
    }

}
