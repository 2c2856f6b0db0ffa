package com.branoro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LinkBean;
import com.branoro.bean.MucServerListBean;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.bean.WalletNewBean;
import com.branoro.common.sdk.ICommonContext;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.activity.MainActivity;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.type.ProcessType;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.event.ConferenceStatusRefreshEvent;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.eventbus.ConnectEventBusIndex;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.VideoConferenceReceiveEvent;
import com.branoro.filepicker.model.FileEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.decorate.IMOptionCallBack;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.PrivilegesInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.RequestReLoginFunction;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.model.OrganizationUser;
import com.branoro.glide.OrgGlideLoaders;
import com.branoro.push.bean.ALiBean;
import com.branoro.push.bean.PushBean;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.serviceno.SNSDK;
import com.branoro.serviceno.event.ServiceOpenContentDcEvent;
import com.branoro.utils.AppUtil;
import com.branoro.utils.LockBean;
import com.drarezo.aop.AOPPoint;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrorix.dc.aop.CustomAspect;
import com.solrorix.dc.aop.SegiSdkAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;

/**
 * The app: sets up the IM SDK, the app platform (MapSDK), the EventBus index and, through
 * CustomAspect's advices on onCreate, initSDK, initWhenLoginSuccess and onMucServerListOK, the
 * meeting and door SDKs; keeps who is logged in and answers the libraries' questions about him.
 */
public class ConnectApplication extends CommonApplication implements IOrgContext, ICommonContext {

    /** The app platform's server. */
    private static final String MAM_URL = "https://portal.example/" + "/mam-api/";
    /** The host of the directory and IM web servers (muc-api). */
    private static final String HOST = "https://api.host.example/";
    /** The org directory, until the server list names one. */
    private static final String DEFAULT_ORG_URL = "https://api.host.example//muc-api/api/";
    /** The push server. */
    private static final String PUSH_URL = "https://api.host.example/push-api/";
    private static final String PUSH_SECRET = "connect-push";
    /** The usage reports' data server and the app's key there. */
    private static final String USAGE_URL = "https://stats.example/report";
    private static final String USAGE_KEY = "connect-usage";
    /** The meeting screen of the video conference module, started by name. */
    private static final String VIDEO_CONFERENCE_ACTIVITY = "com.branoro.videoconference.activity.VideoConferenceActivity";

    private static JoinPoint.StaticPart onCreateJoinPoint;
    private static JoinPoint.StaticPart initSDKJoinPoint;
    private static JoinPoint.StaticPart initWhenLoginSuccessJoinPoint;
    private static JoinPoint.StaticPart onMucServerListOKJoinPoint;
    private static JoinPoint.StaticPart matchBinderJoinPoint;
    private static JoinPoint.StaticPart onServiceOpenContentJoinPoint;

    static {
        preClinit();
    }

    private boolean lock;
    /** appkey + uid of the starred contacts. */
    private final Set<String> starContacts = Collections.synchronizedSet(new HashSet<String>());
    private MailConfig mailConfig;

    public static ConnectApplication getInstance() {
        return (ConnectApplication) appContext;
    }

    @Override
    public void onCreate() {
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this);
        try {
            try {
                EventBus.builder().addIndex(new ConnectEventBusIndex()).installDefaultEventBus();
            } catch (EventBusException e) {
                // a default bus was made before (one per process)
            }
            super.onCreate();
            if (getProcess() == ProcessType.MAIN) {
                initSDK();
                registerActivityLifecycleCallbacks(LockBean.getInstance(this));
                EventBus.getDefault().register(this);
                ChatBean.init();
                MucServerListBean.storeMucServersFromApi();
            }
        } finally {
            CustomAspect.aspectOf().onApplicationCreate(joinPoint);
            CustomAspect.aspectOf().afterAppCreate(joinPoint);
        }
    }

    @Override
    public void onTerminate() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onTerminate();
    }

    /** The SDKs the app uses from its start. */
    public void initSDK() {
        CustomAspect.aspectOf().connectApplicationInitSdk(Factory.makeJP(initSDKJoinPoint, this, this));
        MIMClient.builder(this)
                .appkey(getBaseAppKey())
                .sidDelimiter(Wrap.getSidDelimiter())
                .debug(BuildConfig.DEBUG)
                .pushUrl(PUSH_URL)
                .baseSecret(PUSH_SECRET)
                .orgUrl(getOrgServerUrl())
                .optionCallBack(new IMOptionCallBack() {
                    @Override
                    public void report(Throwable throwable) {
                        reportException(throwable);
                    }
                })
                .init();
        // the device's push id, which the login binds to the account (PushBean.bindAccount)
        ALiBean.getInstance().initPush(this, null, null, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                ALiBean.getInstance().isInit = true;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                MLog.e(errorMessage);
            }
        });
        MapSDK.attach(this, getBaseAppKey(), false, BuildConfig.DEBUG);
        MapSDK.init(MAM_URL);
        Countly.sharedInstance().init(this, USAGE_URL, USAGE_KEY);
        SNSDK.setAPPKEY(getBaseAppKey());
        SNSDK.setSnHost(getString(com.solrorix.dc.R.string.sn_base_url));
        SNSDK.setSnImgtextDetailUrl(getString(com.solrorix.dc.R.string.sn_imgtext_detail_url));
        // the wallet pays the lucky money packets (one wallet a process)
        if (!EventBus.getDefault().isRegistered(WalletNewBean.getInstance(this))) {
            EventBus.getDefault().register(WalletNewBean.getInstance(this));
        }
        OrgGlideLoaders.register(this, Glide.get(this).getRegistry());
    }

    /** What starts once a user has logged in. */
    public void initWhenLoginSuccess() {
        CustomAspect.aspectOf().connectApplicationInitWhenLoginSuccess(Factory.makeJP(initWhenLoginSuccessJoinPoint, this, this));
        UserAppAccessBean.getInstance().reset();
        UserAppAccessBean.getInstance().refresh(getBaseAppKey(), getLastUid());
        LockBean.getInstance(this).resetPatternFailedTimes();
        MapUserInfo user = MapSDK.getCurrentUser();
        MapUserInfo.UserExtras extras = user.getExtras(MapUserInfo.UserExtras.class);
        Countly.sharedInstance().initUser(user.getUid(), user.getDeptName(), extras.getPositionName(),
                MapSDK.getRolesTag(), extras.getEmployeeNumber(), user.getName());
        Countly.sharedInstance().loginSuccess();
        MIMClient.getInstance().startUpPush(this);
        PushBean.bindAccount(getLastUid());
        // dc: the property profile, communities and areas (GetPermissionAspect after loginSuccess)
        AOPPoint.loginSuccess();
        // The screens waiting for a login (the main screen's directory sync, the tabs' lists) hear of it.
        EventBus.getDefault().postSticky(McLoginEvent.success());
    }

    @Override
    public String getHost() {
        return HOST;
    }

    /** The server list is known: what needs its servers starts. */
    public void onMucServerListOK() {
        JoinPoint joinPoint = Factory.makeJP(onMucServerListOKJoinPoint, this, this);
        try {
            try {
                MIMClient.Builder builder = MIMClient.getInstance().getBuilder();
                JSONObject im = server("im_server");
                if (builder != null && im != null) {
                    builder.msgServer(im.optString("ip")).msgPort(im.optInt("port"));
                }
                JSONObject file = server("file_server");
                if (builder != null && file != null) {
                    builder.fileServer(file.optString("ip", file.optString("url"))).filePort(file.optInt("port"));
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        } finally {
            CustomAspect.aspectOf().onMucServerListOK(joinPoint);
        }
    }

    /** A server of the server list ({ip, port, url}), or null. */
    @Nullable
    private static JSONObject server(String code) {
        String json = ConfigBean.getInstance().get("sys_muc_servers");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String value = new JSONObject(json).optString(code);
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            return value.trim().startsWith("[") ? new org.json.JSONArray(value).optJSONObject(0) : new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public ProcessType getProcess() {
        return AppUtil.getProcess(this);
    }

    // ---- events ----

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true, priority = 3)
    public void onEvent(AuthEvent event) {
        switch (event.getAuthType()) {
            case LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case KICKED:
                // the pages of the web process hear it too
                EventBus.getDefault().post(new AidlKickedEvent());
                MainActivity kickedFrom = openMainActivity();
                if (kickedFrom != null) {
                    kickedFrom.runOnUiThread(() -> kickedFrom.showKickedDialog(event));
                }
                break;
            case LOGIN_FAILED:
                MainActivity failedOn = openMainActivity();
                if (failedOn != null) {
                    failedOn.runOnUiThread(() -> failedOn.showLoginFailedDialog(event));
                }
                break;
            default:
                break;
        }
    }

    /** The main screen while it is open: a kick or a failed login of the logged-in user ends there. */
    private static MainActivity openMainActivity() {
        for (Activity activity : AppManager.getActivityStack()) {
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

    /** Keeps who logged in, so the next start logs in again without asking. */
    private void onLoginSuccess() {
        String uid = MIMClient.getUsername();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ConfigBean.getInstance().config("sys_last_login_uid", uid);
        String password = MIMClient.getPassword();
        if (!TextUtils.isEmpty(password)) {
            ConfigBean.getInstance().config("user_password", AlgorithmUtil.MdCipher.encryptString(password));
        }
        IMUserInfo info = MIMClient.getIMUserInfo();
        if (info != null) {
            if (!TextUtils.isEmpty(info.getAccessToken())) {
                ConfigBean.getInstance().config("user_accesstoken", info.getAccessToken());
                MapSDK.setAccessToken(info.getAccessToken());
            }
            if (info.getUser() != null && !TextUtils.isEmpty(info.getUser().getName())) {
                ConfigBean.getInstance().config("sys_last_login_name", info.getUser().getName());
            }
        }
        MapSDK.setUid(uid);
        // The login's userInfo is the platform's user (current and last user, MapSDK.getLastUser);
        // handing it on posts the LoginEvent on which initWhenLoginSuccess runs.
        String userInfo = loginUserInfo();
        if (userInfo != null) {
            // the lock settings check their password prompt against it (encrypted, as kept above)
            MapSDK.setPassword(ConfigBean.getInstance().get("user_password"));
            PrivilegesInfo privileges = info != null ? info.getPrivileges() : null;
            MapSDK.getUserInfo(userInfo, privileges != null ? privileges.getRoles() : null);
            return;
        }
        // the platform's current user, unless its own login (MAM mode) set this user already
        MapUserInfo current = MapSDK.getCurrentUser();
        if (current == null || !uid.equals(current.getUid())) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("username", uid);
            user.addProperty("name", getLastName());
            MapSDK.setCurrentUser(new Gson().fromJson(user, MapUserInfo.class));
        }
        initWhenLoginSuccess();
    }

    /** The IM login's userInfo as the platform's user JSON (extras as JSON text), or null. */
    private static String loginUserInfo() {
        try {
            JSONObject user = new JSONObject(MIMClient.getLoginRes()).getJSONObject("userInfo");
            Object extras = user.opt("extras");
            if (extras instanceof JSONObject) {
                user.put("extras", extras.toString());
            }
            return user.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LoginEvent event) {
        // the platform's login (MAM mode), or the IM login's user handed on, starts what follows a login
        if (event.getStatus() == com.branoro.map.sdk.event.MdEvent.Status.Success) {
            initWhenLoginSuccess();
        } else {
            // a failed platform login (a page's MideaUser login among them) is told to the pages
            EventBus.getDefault().post(new AidlLoginFailedEvent());
            MainActivity failedOn = openMainActivity();
            if (failedOn != null) {
                failedOn.runOnUiThread(() -> failedOn.showLoginFailedDialog(event));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEvent(MucServerListOkEvent event) {
        onMucServerListOK();
    }

    /** Incoming messages: their sessions, a group's conference, and a notification while they are not being read. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageReceivedEvent event) {
        if (event.getList() == null || event.getList().isEmpty()) {
            return;
        }
        List<IMMessage> notify = new ArrayList<>();
        for (IMMessage message : event.getList()) {
            try {
                SessionBean.getInstance().updateSession(message);
                if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE) {
                    // the group's latest conference, for its chat's banner (ChatFragment.handleConference)
                    ConfigBean.getInstance().config("conference_" + message.getSId(), message.getBody());
                    EventBus.getDefault().post(new ConferenceStatusRefreshEvent());
                }
                if (!message.isSender() && !TextUtils.equals(message.getSId(), SessionBean.getInstance().getCurChatSid())) {
                    notify.add(message);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        EventBus.getDefault().post(new SessionChangeEvent(null));
        if (!notify.isEmpty()) {
            NotificationBean.getInstance().notify(notify);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoConferenceReceiveEvent event) {
        IMMessage message = event.getMessage();
        if (message != null) {
            NotificationBean.getInstance().notify(Collections.singletonList(message));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MeetingAddEvent event) {
        NotificationBean.getInstance().cancel();
    }

    /** Files picked in the file picker are sent by the open chat; nothing else is to do here. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileEvent event) {
        MLog.d("files picked: " + event.getJson());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceOpenContentDcEvent event) {
        JoinPoint joinPoint = Factory.makeJP(onServiceOpenContentJoinPoint, this, this, event);
        SegiSdkAspect.aspectOf().onEvent((ProceedingJoinPoint) joinPoint);
    }

    // ---- the logged-in user ----

    @Override
    public String getLastUid() {
        String uid = MIMClient.getUsername();
        return TextUtils.isEmpty(uid) ? ConfigBean.getInstance().get("sys_last_login_uid") : uid;
    }

    public String getUid() {
        return getLastUid();
    }

    @Override
    public String getLastName() {
        IMUserInfo info = MIMClient.getIMUserInfoReadOnly();
        if (info != null && info.getUser() != null && !TextUtils.isEmpty(info.getUser().getName())) {
            return info.getUser().getName();
        }
        String name = ConfigBean.getInstance().get("sys_last_login_name");
        return TextUtils.isEmpty(name) ? getLastUid() : name;
    }

    public boolean isLogin() {
        // the token the login keeps in the settings (the IM SDK's copy outlives a logout)
        return !TextUtils.isEmpty(MIMClient.getUsername()) && !TextUtils.isEmpty(ConfigBean.getInstance().get("user_accesstoken"));
    }

    @NonNull
    @Override
    public String getAccessToken() {
        IMUserInfo info = MIMClient.getIMUserInfoReadOnly();
        if (info != null && !TextUtils.isEmpty(info.getAccessToken())) {
            return info.getAccessToken();
        }
        String token = ConfigBean.getInstance().get("user_accesstoken");
        return token == null ? "" : token;
    }

    @Override
    public long getAccessTokenUpdateTime() {
        return MapSDK.getAccessTokenUpdateTime();
    }

    public PrivilegesInfo getPrivilegesInfo() {
        return MIMClient.getPrivileges();
    }

    @Nullable
    @Override
    public String getContactAccessList() {
        PrivilegesInfo privileges = getPrivilegesInfo();
        return privileges == null ? null : privileges.getContact_access().toString();
    }

    @NonNull
    @Override
    public String getBaseAppKey() {
        return getString(com.solrorix.dc.R.string.base_appkey);
    }

    @NonNull
    @Override
    public String getOrgServerUrl() {
        String url = MucServerListBean.getValueUrl("org_server");
        return TextUtils.isEmpty(url) ? DEFAULT_ORG_URL : url;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public AbsRequestReLoginFunction getRequestReLoginFunction() {
        return new RequestReLoginFunction();
    }

    @Override
    public String getServerPackageName() {
        return getPackageName();
    }

    @Override
    public UserInfo getMcUser() {
        return toUserInfo(OrganizationUserDao.getInstance().queryForId(getLastUid(), getBaseAppKey()));
    }

    @Override
    public UserInfo getUserByUid(String uid) {
        return toUserInfo(OrganizationUserDao.getInstance().queryForId(uid, getBaseAppKey()));
    }

    @Nullable
    private UserInfo toUserInfo(@Nullable OrganizationUser user) {
        if (user == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.setUid(user.getUid());
        info.setCn(user.getCn());
        info.setMail(user.getMail());
        info.setMobile(user.getMobile());
        info.setTelephonenumber(user.getTelephonenumber());
        info.setGender(user.getGender());
        info.setEmployeenumber(user.getEmployeenumber());
        info.setPositionName(user.getPositionname());
        info.setDepartmentName(user.getDepartmentname());
        info.setOu(user.getDepartmentnumber());
        info.setUserIcon(user.getPhoto());
        info.setAccessToken(getAccessToken());
        return info;
    }

    @Override
    public String getNickName(String uid, String department) {
        OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, TextUtils.isEmpty(department) ? getBaseAppKey() : department);
        return user != null && !TextUtils.isEmpty(user.getCn()) ? user.getCn() : uid;
    }

    @Override
    public String getNickName(String uid) {
        return getNickName(uid, null);
    }

    @Override
    public int getServiceRecMode(int callerUid) {
        return com.branoro.bean.SettingBean.getInstance().getRecMode(String.valueOf(callerUid));
    }

    @Override
    public List<String> getGroupMembers(String sid) {
        List<String> uids = new ArrayList<>();
        for (UserInfo info : getMembersById(sid)) {
            uids.add(info.getUid());
        }
        return uids;
    }

    @Override
    public List<UserInfo> getMembersById(String sid) {
        List<UserInfo> list = new ArrayList<>();
        for (String uid : SessionBean.getInstance().getTeamMemberUids(sid)) {
            UserInfo info = getUserByUid(uid);
            if (info == null) {
                info = new UserInfo();
                info.setUid(uid);
                info.setCn(uid);
            }
            list.add(info);
        }
        return list;
    }

    public Set<String> getStarContacts() {
        return starContacts;
    }

    @Nullable
    @Override
    public Observable preLoadUsers(String... uid) {
        return com.branoro.core.impl.Organization.getInstance(this).getUsers(OrgRequestHeaderBuilder.min(), uid);
    }

    /** Fetches the users with the header's fields into the directory and hands them on. */
    public Observable<List<OrganizationUser>> preLoadUsersWithHeader(OrgRequestHeaderBuilder header, String... uid) {
        return com.branoro.core.impl.Organization.getInstance(this).getUsers(header, uid);
    }

    @Override
    public JSONObject createH5Extra(Map<String, String> params) {
        JSONObject extra = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    extra.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return extra;
    }

    // ---- images ----

    @Override
    public void loadUrlImage(ImageView imageView, String image, int section) {
        Glide.with(imageView).load(image).into(imageView);
    }

    @Override
    public void loadProfilePicture(ImageView imageView, String uid, @Nullable RequestListener<Drawable> listener) {
        OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, getBaseAppKey());
        String photo = user == null ? null : user.getPhoto();
        Glide.with(imageView).load(TextUtils.isEmpty(photo) ? null : photo)
                .listener(listener)
                .into(imageView);
    }

    @Override
    public void loadProfile(TextView textview, String info, String uid, String appKey) {
        OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, TextUtils.isEmpty(appKey) ? getBaseAppKey() : appKey);
        String name = user != null && !TextUtils.isEmpty(user.getCn()) ? user.getCn() : uid;
        textview.setText(info == null ? name : String.format(info, name));
    }

    @Override
    public void glideResume() {
        Glide.with(this).resumeRequests();
    }

    @Override
    public void glidePause() {
        Glide.with(this).pauseRequests();
    }

    // ---- app lock, logout ----

    @Override
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    public boolean isLock() {
        return lock || LockBean.getInstance(this).isLock();
    }

    @Override
    public void onLogout() {
        NotificationBean.getInstance().cancel();
        starContacts.clear();
        setMailConfig(null);
    }

    /**
     * Drops what the logged-in user left on the device: his settings, tokens and password. The
     * platform's session stays: LoginBean's logout ends it at the server right after this (the
     * logout request carries its token), and MapSDK forgets it once the server answered.
     */
    @Override
    public void clearData() {
        UserAppAccessBean.getInstance().reset();
        ConfigBean.getInstance().config("user_password", "");
        ConfigBean.getInstance().config("user_accesstoken", "");
    }

    public void setMailConfig(MailConfig mailConfig) {
        this.mailConfig = mailConfig;
    }

    public MailConfig getMailConfig() {
        return mailConfig;
    }

    @Override
    public String getLanguage() {
        return com.branoro.commonui.util.LocaleHelper.getLanguage(this);
    }

    // ---- screens ----

    @NonNull
    @Override
    public Activity getCurrentActivity() {
        return AppManager.getCurrentActivity();
    }

    /** Closes the activities above the newest one of the class. */
    @Override
    public void goBackToActivity(@NonNull Class<?> clazz) {
        List<Activity> stack = AppManager.getActivityStack();
        int index = -1;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (clazz.isInstance(stack.get(i))) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            for (int i = stack.size() - 1; i > index; i--) {
                stack.get(i).finish();
            }
        }
    }

    /** Opens the meeting of a conference message in the video conference module. */
    public void joinMeeting(String body, String sid, boolean fromChat) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, VIDEO_CONFERENCE_ACTIVITY));
        intent.putExtra("body", body);
        intent.putExtra("sid", sid);
        intent.putExtra("fromChat", fromChat);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MLog.e(e);
        }
    }

    @Override
    public Object regLinkBean(FragmentActivity activity) {
        LinkBean linkBean = LinkBean.newInstance(activity);
        linkBean.register();
        return linkBean;
    }

    @Override
    public void unRegLinkBean(Object object) {
        if (object instanceof LinkBean) {
            ((LinkBean) object).unregister();
        }
    }

    /** A binder of the plugin processes, by key: CustomAspect answers it. */
    @Override
    public IBinder matchBinder(String serviceName) {
        JoinPoint joinPoint = Factory.makeJP(matchBinderJoinPoint, this, this, serviceName);
        return CustomAspect.aspectOf().aroundMatchBinder((ProceedingJoinPoint) joinPoint);
    }

    // ---- crash reports ----

    @Override
    public void reportException(Throwable throwable) {
        MLog.e(throwable);
    }

    @Override
    public void reportError(Exception e) {
        reportException(e);
    }

    private static void preClinit() {
        Factory factory = new Factory("ConnectApplication.java", ConnectApplication.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "com.branoro.ConnectApplication", "", "", "", "void"), 118);
        initSDKJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "initSDK", "com.branoro.ConnectApplication", "", "", "", "void"), 148);
        initWhenLoginSuccessJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "initWhenLoginSuccess", "com.branoro.ConnectApplication", "", "", "", "void"), 169);
        onMucServerListOKJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onMucServerListOK", "com.branoro.ConnectApplication", "", "", "", "void"), 178);
        matchBinderJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "matchBinder", "com.branoro.ConnectApplication", "java.lang.String", "serviceName", "", "android.os.IBinder"), 560);
        onServiceOpenContentJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onEvent", "com.branoro.ConnectApplication", "com.branoro.serviceno.event.ServiceOpenContentDcEvent", "event", "", "void"), 308);
    }
}
