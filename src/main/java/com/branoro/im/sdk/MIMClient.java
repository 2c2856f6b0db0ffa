/*
 * Keeps the instant-messaging SDK's process-wide state in static fields and drives its session
 * lifecycle. Builder.init copies configuration into those fields, and connect stores a copy of the
 * login option and runs the socket login on a single-thread pool. The socket side reports back
 * through setState and set. On LOGIN_SUCCESS, setState saves the user, caches user and server
 * info, and marks the option for restart so that reconnect and onResume can call connect again.
 * disconnect clears the session fields and calls release, which closes the message and file
 * sockets and shuts both pools, while managers and lazily built file socket clients are looked up
 * by class through ManagerFactory.
 */
package com.branoro.im.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.decorate.IMOptionCallBack;
import com.branoro.im.sdk.exception.FileSocketException;
import com.branoro.im.sdk.exception.IMNotLoginException;
import com.branoro.im.sdk.interceptor.ImInterceptor;
import com.branoro.im.sdk.manager.BasicThreadFactory;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.LoginHistoryManager;
import com.branoro.im.sdk.manager.ManagerFactory;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.IMCommand;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.PrivilegesInfo;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.network.file.FileSocketClient;
import com.branoro.im.sdk.network.file.FileSocketClientRec;
import com.branoro.im.sdk.service.PushService;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.utils.PreferencesUtil;
import com.branoro.im.sdk.utils.SdkUtil;
import com.branoro.im.sdk.utils.SecurityUtil;
import com.branoro.push.bean.PushBean;

import io.netty.resolver.NameResolverGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Almost every member is static, so the single instance mostly exists to run the constructor once
 * and to carry a few instance accessors.
 */
public class MIMClient {
    
    /**
     * Lock held by initThreadPool so that two callers never create both pools twice.
     */
    private final static Object PULL_OBJ = new Object();
    private static MIMClient client;
    /**
     * Deep copy of the last option passed to connect. reconnect reuses it, setState rewrites its
     * restart and password fields after login, and disconnect clears it.
     */
    private static MIMSdkOption mConnectOption;
    private static Context mContext;
    /**
     * General pool exposed through getThreadPool; it stays null until the first connect.
     */
    private static ExecutorService mThreadPool;
    /**
     * Single-worker pool that runs connect attempts one at a time.
     */
    private static ExecutorService mIMPool;
    private static IMSocketClient mSocketClient;
    /**
     * Last state passed to setState. onResume treats UNKNOWN together with a null option as never
     * logged in.
     */
    private static AuthType mAuthType = AuthType.UNKNOWN;
    private static IMUserInfo mUserInfo;
    private static ServerInfo mServerInfo;
    public static IMOptionCallBack imOptionCallBack;
    private static String mUsername;
    private static String mAppKey;
    private static String mSidDelimiter;
    private static IMCommand mIMCommand;
    private static String mPushUrl;
    private static String mOrgUrl;
    private static String pushBaseSecret;
    private static String mi_appid;
    private static String mi_appkey;
    private static String mPackageName;
    public static String IM_HOST; //IM服务器IP地址
    public static int IM_PORT; //IM服务端口号
    /**
     * Most recent Builder. connect writes a cached IM server address into it, and the file client
     * getters read fileServer and filePort from it.
     */
    private static Builder builder;

    /**
     * True from just before a connect task is submitted until that task's finally block, so
     * overlapping connect calls are ignored.
     */
    private static AtomicBoolean isIMThreadRunning = new AtomicBoolean(false);
    /**
     * Set only on LOGIN_SUCCESS in this process and cleared by disconnect. Until it is set,
     * connect drops any access token it is given.
     */
    private static AtomicBoolean userLogined = new AtomicBoolean(false);
    /**
     * Count of consecutive CONNECT_FAILED states; setState resets it to zero on the other listed
     * states.
     */
    private static AtomicInteger mConnectFailedTime = new AtomicInteger(0);
    /**
     * Time of the last heartbeat update and the gap between the last two updates; both feed
     * isValidHearBeatTime.
     */
    private static long mHeartBeatTime = 0;
    private static int mHeartBeatInterval = 0;

    private static boolean isDebug = true;
    /**
     * Static and shared across builders, so calling builder() again keeps every interceptor added
     * before.
     */
    private static List<ImInterceptor> interceptors = new ArrayList<>();
    private static String loginRes;

    /**
     * Window compared in connect against the stored last_login_time; beyond it, the access token
     * is discarded.
     */
    private static final long TIME_ONE_DAY = 12 * 60 * 60 * 1000;

    static {
        // Loading the class creates the singleton, so the socket client and IMCommand exist before
        // any static method touches them.
        getInstance();
    }

    private MIMClient() {
        mIMCommand = new IMCommand();
        mSocketClient = new IMSocketClient();
        // Registers the socket client under its class name so that
        // getManager(IMSocketClient.class) resolves to this same instance.
        ManagerFactory.put(IMSocketClient.class.getName(), mSocketClient);
    }

    public static MIMClient getInstance() {
        // Unsynchronised lazy check; in practice the static initializer has already created the
        // instance.
        if (client == null)
            client = new MIMClient();
        return client;
    }

    public static Builder builder(Context context) {
        // Each call replaces the stored builder, so getBuilder only ever sees the newest one.
        return builder = new Builder(context);
    }

    public static class Builder {
        private String appkey;
        private String sidDelimiter;
        private boolean debug;
        private Context context;
        private String pushUrl;
        private String orgUrl;
        private IMOptionCallBack callBack;
        private String baseSecret;
        private String mi_appid;
        private String mi_appkey;
        /**
         * Server and port fields are public and never copied by init; other code reads them
         * straight off the builder returned by getBuilder.
         */
        public int filePort;
        public String fileServer;
        public int msgPort;
        public String msgServer;
        public NameResolverGroup<?> resolver;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder appkey(String appKey) {
            this.appkey = appKey;
            return this;
        }

        public Builder baseSecret(String baseSecret) {
            this.baseSecret = baseSecret;
            return this;
        }

        public Builder pushUrl(String url) {
            pushUrl = url;
            return this;
        }

        public Builder sidDelimiter(String sidDelimiter) {
            this.sidDelimiter = sidDelimiter;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder optionCallBack(IMOptionCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder miPush(String mi_appid, String mi_appkey) {
            this.mi_appid = mi_appid;
            this.mi_appkey = mi_appkey;
            return this;
        }

        public Builder orgUrl(String orgUrl) {
            this.orgUrl = orgUrl;
            return this;
        }

        public Builder addInterceptor(ImInterceptor interceptor) {
            // Appends to the shared static list at once rather than waiting for init.
            interceptors.add(interceptor);
            return this;
        }

        public Builder filePort(int filePort) {
            this.filePort = filePort;
            return this;
        }

        public Builder msgPort(int msgPort) {
            this.msgPort = msgPort;
            return this;
        }

        public Builder fileServer(String fileServer) {
            this.fileServer = fileServer;
            return this;
        }

        public Builder msgServer(String msgServer) {
            this.msgServer = msgServer;
            return this;
        }


        public Builder resolver(NameResolverGroup<?> resolver) {
            this.resolver = resolver;
            return this;
        }

        /**
         * Nothing takes effect until init runs. It must run before connect or startUpPush, because
         * startPushService and the preferences helpers rely on the context stored here.
         */
        public void init() {
            mContext = context;
            mAppKey = appkey;
            mSidDelimiter = sidDelimiter;
            isDebug = debug;
            mPackageName = context.getPackageName();
            imOptionCallBack = callBack;
            mOrgUrl = orgUrl;
            pushBaseSecret = baseSecret;
            mPushUrl = pushUrl;
            MIMClient.mi_appid = mi_appid;
            MIMClient.mi_appkey = mi_appkey;
            PreferencesUtil.init(context);
            MIMSdkOption.initPath(context);

        }
    }

    public void startUpPush(Context context) {
        startPushService();
        // Configures the push library with the app key from init and the base secret, push URL and
        // vendor IDs given to the builder.
        PushBean.builder(context, getAppKey(), pushBaseSecret)
                .rootUrl(mPushUrl)
                .miPush(mi_appid, mi_appkey)
                .init();
    }

    public static void connect(final MIMSdkOption option) {
        initThreadPool();
        try {
            // A fresh deep copy is stored only when the option differs, so later changes to the
            // caller's object do not reach the stored one.
            if (mConnectOption == null || !mConnectOption.equals(option)) {
                mConnectOption = option.deepClone();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // A login that is not a restart clears the SQLite helper, while a restart after a
            // successful login keeps it.
            if(option !=null && !option.isRestart){
                IMSQLiteOpenHelper.clear();
            }
        }

        // Offline path: the NETWORK_ERROR event is suppressed only when the state is already
        // NETWORK_ERROR on a restart, which avoids repeating it on every reconnect.
        if (!SdkUtil.isNetworkAvailable()) {
            if (getState() != AuthType.NETWORK_ERROR || !mConnectOption.isRestart)
                getManager(EventManager.class).postAuthConnectEvent(AuthType.NETWORK_ERROR);
            // For a user already in login history, the session and message managers restore their
            // send-failed state even though no connection is made.
            if (null != option && getManager(LoginHistoryManager.class).exists(option.username)) {
                restoreSendFailedState();
            }
        }else if (isIMThreadRunning.get() || mSocketClient.isConnected() || option == null || isValidHearBeatTime()) {
            MLog.e("MIMClient is running : %s", mAuthType != null ? mAuthType.name() : " AuthType is null");
        } else {
            // Set before submitting so that a concurrent connect call sees it; the task clears it
            // in its finally block.
            isIMThreadRunning.set(true);

            mIMPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The task works on its own copy so that clearing the token below never
                        // changes mConnectOption.
                        final MIMSdkOption executeOption = option.deepClone();
                        if (TextUtils.isEmpty(mUsername) || !TextUtils.equals(mUsername, executeOption.username)) {
                            mUsername = executeOption.username;
                        }

                        String lastTimeStr = getContext().getSharedPreferences("im_pref", Context.MODE_PRIVATE)
                                .getString("last_login_time", "");
                        // The token is dropped and now is recorded as the last login time when any
                        // of these hold: no time is stored, the token is empty, no login has
                        // succeeded in this process yet, or the stored time is older than the
                        // window. As a result, a token is reused only after a successful login in
                        // this process and within the window.
                        if (TextUtils.isEmpty(lastTimeStr) || TextUtils.isEmpty(executeOption.accessToken) ||
                                (!userLogined.get() && !TextUtils.isEmpty(executeOption.accessToken)) ||
                                System.currentTimeMillis() - Long.valueOf(lastTimeStr) > TIME_ONE_DAY ) {
                            executeOption.accessToken = null;
                            getContext().getSharedPreferences("im_pref", Context.MODE_PRIVATE).edit()
                                    .putString("last_login_time", String.valueOf(System.currentTimeMillis())).apply();
                        }else {
                            // When the token is kept, a random entry from the cached servers JSON
                            // becomes the message server. For example, with three entries and
                            // Math.random() returning 0.7, the index is (int) 2.1 = 2. Entries
                            // without an IP or with port 0 are ignored.
                            String serverJson = getManager(SettingManager.class).getLocal("servers");
                            if(!TextUtils.isEmpty(serverJson)){
                                ServerInfo serverInfo = new Gson().fromJson(serverJson, ServerInfo.class);
                                if(serverInfo !=null){
                                    com.branoro.im.sdk.model.ServerInfo.ServerEntity[] imservers = serverInfo.getImServers();
                                    if( imservers!= null && imservers.length >0){
                                        final int index = (int) (Math.random()*imservers.length);
                                        ServerInfo.ServerEntity entity = imservers[index];
                                        if(entity!= null && !TextUtils.isEmpty(entity.getIp()) && entity.getPort() !=0){
                                            getInstance().getBuilder().msgServer(entity.getIp()).msgPort(entity.getPort());
                                        }
                                    }
                                }
                            }
                        }

                        startPushService();
                        mSocketClient.connect(executeOption);
                        // Keeps isIMThreadRunning true for one more second after the socket
                        // connect returns, so that rapid repeated connect calls are dropped.
                        SystemClock.sleep(1000);
                    } catch (Exception e) {
                        MLog.e(e);
                    } finally {
                        if (isDebug) MLog.d("MIMClient execute finally");
                        isIMThreadRunning.set(false);
                    }
                }
            });
            MLog.i("MIMClient is running submit task");
        }
    }

    private static void startPushService() {
        // Uses the context stored by Builder.init.
        Intent service = new Intent(mContext, PushService.class);
        service.setAction("action_connect");
        mContext.startService(service);
    }

    public static void logout(String uid) {
        // The push account is unbound using the current username, or uid when no username can be
        // resolved, before the session is torn down.
        PushBean.unbindAccount(MIMClient.getUsername() != null ? MIMClient.getUsername() : uid);
        disconnect();
    }

    public void reconnect() {
        // Only an option marked isRestart, which setState sets after a successful login, allows
        // automatic reconnection.
        if (mConnectOption != null && mConnectOption.isRestart) {
            // The && binds tighter than ||, so the last clause means a LOGIN_SUCCESS state whose
            // socket has dropped.
            if (mAuthType == AuthType.CONNECT_FAILED || mAuthType == AuthType.NETWORK_ERROR || mAuthType == AuthType.TIMEOUT || mAuthType == AuthType.LOGIN_SUCCESS && !mSocketClient.isConnected())
                connect(mConnectOption);

            // When already logged in and connected, the TidManager receipt is called instead of
            // connecting again.
            if (mAuthType == AuthType.LOGIN_SUCCESS && mSocketClient.isConnected()) {
                getManager(TidManager.class).receipt();
            }
        }
    }

    public static void onResume() throws IMNotLoginException {
        startPushService();
        getInstance().reconnect();
        // The exception is thrown only after the service start and reconnect attempt, and only
        // when no option is stored and no state was ever reported.
        if (mConnectOption == null && mAuthType == AuthType.UNKNOWN)
            throw new IMNotLoginException("The user is not logged in yet");
    }

    private static void initThreadPool() {
        synchronized (PULL_OBJ) {
            // Pools are rebuilt only when null or shut down, which is the case after
            // closeThreadPool nulls them.
            if (mThreadPool == null || mThreadPool.isShutdown()) {
                //初始化通用的线程池
                int cpus = Runtime.getRuntime().availableProcessors();
                if (cpus <= 0) cpus = 1;
                // With 4 CPUs, the core size is 5, the maximum is 9 and the fair queue holds 9.
                // Once 9 threads are busy and 9 tasks are queued, CallerRunsPolicy runs further
                // tasks on the submitting thread.
                int maximumPoolSize = cpus * 2 + 1;
                ThreadFactory threadFactory = new BasicThreadFactory.Builder()
                        .namingPattern("IM-Thread-pool-%d")
                        .daemon(true)
                        .build();
                mThreadPool = new ThreadPoolExecutor(cpus + 1, maximumPoolSize,
                        0L, TimeUnit.MINUTES,
                        new ArrayBlockingQueue<Runnable>(maximumPoolSize, true),
                        threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());

                MLog.d("MIMClient#static cpus: %d", cpus);
            }

            // One worker with an unbounded queue runs tasks in submission order. DiscardPolicy
            // only matters after shutdown, when submissions are silently dropped.
            if (mIMPool == null || mIMPool.isShutdown()) {
                //初始化单独的线程池，最大线程数为1
                mIMPool = new ThreadPoolExecutor(1, 1,
                        0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new BasicThreadFactory.Builder()
                                .namingPattern("IM-Thread-single-pool-%d")
                                .daemon(true)
                                .build(),
                        new ThreadPoolExecutor.DiscardPolicy()
                );
            }

        }
    }

    private static void closeThreadPool() {

        try {
            if (mIMPool != null) {
                // shutdownNow interrupts a running connect task, and nulling the field lets
                // initThreadPool create a new pool on the next connect.
                mIMPool.shutdownNow();
                mIMPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mThreadPool != null) {
                mThreadPool.shutdownNow();
                mThreadPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static synchronized void release() {
        try {
            // The service is told to release its socket before the message socket and any
            // registered file socket clients are closed.
            Intent service = new Intent(mContext, PushService.class);
            service.setAction("action_release_socket");
            mContext.startService(service);
            mSocketClient.close();

            FileSocketClient fileClient = MIMClient.getManager(FileSocketClient.class);
            if (fileClient != null) fileClient.close();

            FileSocketClientRec fileClientRec = MIMClient.getManager(FileSocketClientRec.class);
            if (fileClientRec != null) fileClientRec.close();

        } catch (Exception e) {
            MLog.e(e.getMessage());
        } finally {
            // The cleanup runs even when closing a socket fails. Removing the file clients from
            // ManagerFactory makes getFileClient and getFileClientRec build new ones.
            closeThreadPool();
            getManager(GroupChatManager.class).clearCacheTeamIds();
            getManager(TidManager.class).clear();
            ManagerFactory.remove(FileSocketClient.class.getName());
            ManagerFactory.remove(FileSocketClientRec.class.getName());
        }
    }

    public static synchronized void disconnect() {
        try {
            // Clearing these fields makes later getters reload from preferences and local
            // settings.
            mUserInfo = null;
            mServerInfo = null;
            mUsername = null;
            // The DISCONNECT event is posted before removeEvents is called.
            getManager(EventManager.class).postAuthConnectEvent(AuthType.DISCONNECT);
            getManager(EventManager.class).removeEvents();
            // With the option gone, reconnect does nothing until connect is called again.
            if (mConnectOption != null) {
                mConnectOption.clear();
                mConnectOption = null;
            }
            userLogined.set(false);
            mConnectFailedTime.set(0);
            release();
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    public static <T> T getManager(Class<T> clazz) {
        return ManagerFactory.getManager(clazz);
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * 获取文件socket连接
     */
    public synchronized FileSocketClient getFileClient() {
        // Returns null when no server info is cached. Otherwise a client is built from the
        // builder's fileServer and filePort, registered for reuse, and any construction failure is
        // rethrown as FileSocketException.
        FileSocketClient fileClient = MIMClient.getManager(FileSocketClient.class);
        if (fileClient == null) {
            try {
                if (mServerInfo != null) {
                    String server = MIMClient.getInstance().getBuilder().fileServer;
                    int port = MIMClient.getInstance().getBuilder().filePort;
                    fileClient = new FileSocketClient(server, port);
                    ManagerFactory.put(FileSocketClient.class.getName(), fileClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new FileSocketException("FileBean Init FileSocketClient error: file ip may be null!", e);
            }
        }
        return fileClient;
    }

    public synchronized FileSocketClientRec getFileClientRec() {
        // Same lazy pattern as getFileClient, but for the receiving client, which is registered
        // under its own class name.
        FileSocketClientRec fileClient = MIMClient.getManager(FileSocketClientRec.class);
        if (fileClient == null) {
            try {
                if (mServerInfo != null) {
                    String server = MIMClient.getInstance().getBuilder().fileServer;
                    int port = MIMClient.getInstance().getBuilder().filePort;
                    fileClient = new FileSocketClientRec(server, port);
                    ManagerFactory.put(FileSocketClientRec.class.getName(), fileClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new FileSocketException("FileBean Init FileSocketClient error: file ip may be null!", e);
            }
        }
        return fileClient;
    }

    /**
     * 返回ExecutorService对象
     */
    public ExecutorService getThreadPool() {
        // Null before the first connect and after release.
        return mThreadPool;
    }

    public static AuthType getState() {
        return mAuthType;
    }

    /**
     * 重置发送状态失败
     */
    private static void restoreSendFailedState() {
        try {
            getManager(SessionManager.class).restoreSendFailedState();
            getManager(MessageManager.class).restoreSendFailedState();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static void setState(AuthType type) {

        mAuthType = type;
        try {
            // Every state change resets the heartbeat time. On LOGIN_SUCCESS, updateHeartBeatTime
            // then finds it zero, stores now and sets the interval to 0, so isValidHearBeatTime
            // stays false until the next heartbeat update.
            restoreHeartBeatTime();

            if (type == AuthType.LOGIN_SUCCESS) {
                if (getManager(LoginHistoryManager.class).exists(mUsername)) {
                    restoreSendFailedState();
                }

                client.updateHeartBeatTime();
                userLogined.set(true);
                // The username is saved only after a successful login, so a failed attempt never
                // replaces the stored user.
                PreferencesUtil.saveUsername(mUsername);    //成功登陆后，才能保存用户信息

                // Overwrites the saved option setting with an empty string.
                getManager(SettingManager.class).saveLocal("option", "");    //清除账号密码

                // User and server info that were not pushed in through set are loaded from the
                // local JSON settings.
                if (mUserInfo == null) {
                    mUserInfo = new Gson().fromJson(getManager(SettingManager.class).getLocal("imuser"), IMUserInfo.class);
                }

                if (mServerInfo == null) {
                    mServerInfo = new Gson().fromJson(getManager(SettingManager.class).getLocal("servers"), ServerInfo.class);
                }

                try {
                    int versionCode = SdkUtil.getVersionCode(mContext);
                    String saveCode = getManager(SettingManager.class).getLocal("key_version_code");
                    // The stored version code is written when missing or when the installed code
                    // is higher, and never lowered.
                    if (TextUtils.isEmpty(saveCode) ||
                            (versionCode > Integer.valueOf(saveCode))) {
                        getManager(SettingManager.class).saveLocal("key_version_code", String.valueOf(versionCode));
                    }

                    FileDAO.clearSq();

                } catch (Exception e) {
                    MLog.e(e);
                }

                // isRestart lets reconnect call connect again and keeps connect from clearing the
                // SQLite helper.
                mConnectOption.isRestart = true;
                // Only passwordType 0 saves the password, which getPassword later returns.
                if (mConnectOption.passwordType == 0)
                    getManager(SettingManager.class).saveLocal("key_user_password", mConnectOption.password);
                // When the user extras carry a token password and the option has no password, the
                // option switches to passwordType 1 with that token password and an empty access
                // token for later reconnects.
                if (MIMClient.getIMUserInfo() != null && MIMClient.getIMUserInfo().getUser() != null &&
                        MIMClient.getIMUserInfo().getUser().getExtras() != null
                        && !TextUtils.isEmpty(MIMClient.getIMUserInfo().getUser().getExtras().getTokenPwd())
                        && TextUtils.isEmpty(mConnectOption.password)) {
                    mConnectOption.passwordType = 1;
                    mConnectOption.accessToken = "";
                    mConnectOption.password = MIMClient.getIMUserInfo().getUser().getExtras().getTokenPwd();
                }
                //启动工作组
                getManager(GroupChatManager.class).getGroups(getUsername(), "");
                getManager(LoginHistoryManager.class).save(mUsername);
            }

            // Only CONNECT_FAILED grows the failure count; the other listed states reset it, and
            // unlisted states leave it unchanged.
            switch (type) {
                case LOGIN_SUCCESS:
                case DISCONNECT:
                case NETWORK_ERROR:
                case KICKED:
                case LOGIN_FAILED:
                case TIMEOUT:
                    mConnectFailedTime.set(0);
                    break;
                case CONNECT_FAILED:
                    mConnectFailedTime.incrementAndGet();
                    break;
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * Dispatches on the runtime type. An Integer of 1 or 2 becomes the login code, 3 or 4 becomes
     * the heartbeat code, and any other value or type is ignored.
     */
    public static void set(Object obj) {
        if (obj != null) {
            if (IMUserInfo.class.isAssignableFrom(obj.getClass())) {
                mUserInfo = (IMUserInfo) obj;
            } else if (ServerInfo.class.isAssignableFrom(obj.getClass())) {
                mServerInfo = (ServerInfo) obj;
            } else if (Integer.class.isAssignableFrom(obj.getClass())) {
                int code = (Integer) obj;
                switch (code) {
                    case 1:
                    case 2:
                        mIMCommand.loginCode = code;
                        break;
                    case 3:
                    case 4:
                        mIMCommand.heartBeatCode = code;
                        break;
                }
            }
        }
    }

    public static synchronized IMUserInfo getIMUserInfo() {
        // With no cached user info and a resolvable username, the local JSON is parsed on every
        // call without being cached, unlike getServerInfo.
        return mUserInfo == null && MIMClient.getUsername() != null ? getIMUserInfoLocal() : mUserInfo;
    }

    public static synchronized IMUserInfo getIMUserInfoReadOnly() {
        return mUserInfo == null && MIMClient.getUsername() != null ? getIMUserInfoLocal() : mUserInfo;
    }

    public static ServerInfo getServerInfo() {
        // The local server info is cached after the first successful lookup.
        if (mServerInfo == null && MIMClient.getUsername() != null) {
            mServerInfo = getServerInfoLocal();
        }
        return mServerInfo;
    }

    public static String getLoginRes() {
        return loginRes;
    }

    public static void setLoginRes(String loginRes) {
        MIMClient.loginRes = loginRes;
    }

    public void updateHeartBeatTime() {
        // For example, a first call at 1000 stores 1000 with an interval of 0, and a second call
        // at 31000 stores 31000 with an interval of 30000.
        long now = System.currentTimeMillis();
        if (mHeartBeatTime == 0) {
            mHeartBeatTime = now;
            mHeartBeatInterval = 0;
        } else {
            mHeartBeatInterval = (int) (now - mHeartBeatTime);
            mHeartBeatTime = now;
        }
    }

    private static void restoreHeartBeatTime() {
        mHeartBeatTime = 0;
    }

    private static boolean isValidHearBeatTime() {
        // True only after two updates since the last reset, and only while now is within one
        // interval of the last update. For example, with an interval of 30000, a last update at
        // 31000 and now at 50000, 19000 ≤ 30000 gives true, and connect is skipped.
        return mHeartBeatInterval != 0 && mHeartBeatTime != 0 &&
                ((System.currentTimeMillis() - mHeartBeatTime) <= mHeartBeatInterval)
                ;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        MIMClient.isDebug = isDebug;
    }

    private boolean isDevelopVersion() {
        // Package name suffixes select a development build, which turns off both database
        // passwords below.
        return mPackageName.endsWith("test") || mPackageName.endsWith("uat") ||
                mPackageName.endsWith("poc") || mPackageName.endsWith("exdemo") || mPackageName.endsWith("dev");
    }

    /**
     * 获取数据库密码
     */
    public String getDatabasePassword() {
        // Outside development builds, this is the MD5 of the username followed by three prefixes,
        // each joined to a string resource by getSecurityString. Because it depends on
        // getUsername, the result changes with the account.
        String data = isDevelopVersion() ? "" : SecurityUtil.getMd5(getUsername() +
                getSecurityString("LDzZSCcHMjicDkjgM4m7Ge4qijEHHLkhYwwehHVtvou4cJ1RsGlLmqDI6z", R.string.r_128) +
                getSecurityString("QgWoDnvuMUTPTSEE1UyZ92gpo1hpduUjzfiL1jg279GkyxM2JHqBsQHmni5X3GCO4kyn653vy2ljtttzdbgoYcFMUL7k3kyS", R.string.r_256) +
                getSecurityString("FQ7yzPo4JdtaG54SPqMVplprR2PvHo3K7XHq16nlE4L7pEAo5bYWiBGQrg1xn1bnpBveMpxH76GSnmOztnurY6j1SRMem8NSsByGY0ROzBOMszrUZjEuwtGuU0p0tVdhZSLiggCZa4Ozffa6f7BQ7KxQEl8bdYWUyH4GaoxmX0VjCWRDLUWcBdTC6eGgjwiQR0e5rVlr1k3srDUPbzreq", R.string.r_512)
        );
        return data;
    }

    public String getCommonDatabasePassword(){
        // The shared database password is the package name, or an empty string in development
        // builds.
        return isDevelopVersion() ? "" : mPackageName;
    }

    public static String getUsername() {
        // The username is resolved from memory first, then preferences, then the last user in
        // login history, and the result is cached in mUsername.
        if(TextUtils.isEmpty(mUsername)){
            mUsername = PreferencesUtil.getUsername();
            if(TextUtils.isEmpty(mUsername)){
                // 若id为空，需要使用上次登录的账户id
                mUsername = getManager(LoginHistoryManager.class).getLastUser();
            }
        }
        return mUsername;
    }

    public static void updateUsername(@NonNull String username){
        // The username changes only for a non-empty, different value. The SQLite helper is then
        // reset, since the username also feeds getDatabasePassword.
        if (!TextUtils.isEmpty(username) && !TextUtils.equals(mUsername, username)){
            mUsername = username;
            PreferencesUtil.saveUsername(username);
            IMSQLiteOpenHelper.resetHelper();
        }
    }

    public static PrivilegesInfo getPrivileges() {
        // Privileges fall back to the local user JSON, which yields an empty IMUserInfo when
        // nothing is stored.
        return mUserInfo != null && mUserInfo.getPrivileges() != null ? mUserInfo.getPrivileges() : getIMUserInfoLocal().getPrivileges();
    }

    private static IMUserInfo getIMUserInfoLocal() {
        String json = getManager(SettingManager.class).getLocal("imuser");
        // No stored JSON gives an empty IMUserInfo rather than null.
        return TextUtils.isEmpty(json) ? new IMUserInfo() : new Gson().fromJson(json, IMUserInfo.class);
    }

    private static ServerInfo getServerInfoLocal() {
        String servers = getManager(SettingManager.class).getLocal("servers");
        // Gson returns null for a null or empty string, so this can be null before any server list
        // has been saved.
        return new Gson().fromJson(servers, ServerInfo.class);
    }

    public static String getSidDelimiter() {
        return mSidDelimiter;
    }

    public static String getAppKey() {
        return mAppKey;
    }

    public static String getPassword() {
        // Password saved by setState for passwordType 0 logins.
        return getManager(SettingManager.class).getLocal("key_user_password");
    }

    public static String getTokenPassword() {
        // Password of the current option, which may be the token password set after login; it is
        // an empty string when no option is stored.
        return mConnectOption != null ? mConnectOption.password : "";
    }

    public static IMCommand getIMCommand() {
        return mIMCommand;
    }

    public String getSecurityString(String pre, int after) {
        // Appends the string resource with the given ID to the prefix.
        return pre + mContext.getString(after);
    }

    public List<ImInterceptor> getInterceptors() {
        // The live static list is returned, so changes made by callers affect every user of it.
        return interceptors;
    }

    public String getOrgUrl() {
        return mOrgUrl;
    }

    public Builder getBuilder() {
        // Null if builder() was never called.
        return builder;
    }
}
