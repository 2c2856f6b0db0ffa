/*
 * Implements the module core. It logs users in and out through the REST client, copies the
 * server's widget catalogue into the local database, and moves each module through download,
 * install, favouriting and removal. Every request is an RxJava chain whose observer goes into one
 * CompositeDisposable, so init must run before the other methods and release cancels them
 * together. A module's progress is a numeric state written to the module DAO and echoed as
 * RefreshModuleProgressEvent posts on EventBus: update queues a download, the shared listener
 * records pending, started and completed, and completion calls install. Running installs and SDK
 * download tasks together form the long-task flag that makes catalogue refreshes and favourite
 * additions wait.
 */
package com.branoro.map.sdk.core;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.misc.TransactionManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.LogoutListener;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.ModuleCore;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.map.sdk.util.SystemUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscription;

/**
 * Most fields stay null until init runs, and release sets the DAOs and the counter back to null,
 * so an init call has to come between a release and any further use.
 */
public class ModuleCoreImpl implements ModuleCore {

    private ModuleDao mModuleDao;
    private CategoryDao mCategoryDao;
    /**
     * Holds every observer and disposable this class subscribes, so that release can cancel
     * requests, download setup and installs in one call.
     */
    private CompositeDisposable mCompositeDisposable;
    private Context context;
    private MideaFileDownloadListener mMideaFileDownloadListener;
    /**
     * Number of installs in progress. unZipH5 and installOther raise it on subscribe and lower it
     * on cancel or terminate, and hasLongTimeTask reads it.
     */
    private AtomicInteger mZipCount;
    /**
     * Copied from the SDK setting once in init. When true, executeAutoDownload looks at every
     * stored module; otherwise it looks only at those the DAO returns for auto update.
     */
    private boolean autoUpdateAll;
    private ModuleHistoryDao mModuleHistoryDao;
    /**
     * Additions, removals and the order of the favourites go out one after another on it, so the
     * catalogue that the order's answer reloads already holds them.
     */
    private static final Scheduler FAVORITE_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Stores only the context. The DAOs, the listener and the disposable container are created
     * later by init.
     */
    public ModuleCoreImpl(Context context) {
        this.context = context;
    }
    @Override
    public void init() {
        // A container that has been disposed also disposes anything added to it later, so each
        // init needs a new one rather than the one release dropped.
        mCompositeDisposable = new CompositeDisposable();
        mZipCount = new AtomicInteger(0);
        mModuleDao = ModuleDao.getInstance(context);
        mCategoryDao = CategoryDao.getInstance(context);
        mModuleHistoryDao = ModuleHistoryDao.getInstance(context);
        // One listener instance serves every download task. Each callback gets its module back
        // from the task tag that update sets.
        mMideaFileDownloadListener = getModuleDownloadListener();
        autoUpdateAll = MapSDK.isAuto_update_all();
    }

    /**
     * Every callback casts the task tag back to the ModuleInfo that update attached. The module's
     * stored state then moves along: 6 while pending, 5 once started, 1 on completion, and 0 on
     * pause or error.
     */
    private MideaFileDownloadListener getModuleDownloadListener() {
        return new MideaFileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download pending");
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module.getIdentifier()));
                // This reads the tag object's own state, which update leaves alone. The database
                // write is therefore skipped only when a caller already set 6 on that object, as
                // addFavorite does while it waits.
                if (module.getState() != 6) {
                    mModuleDao.setState(module.getIdentifier(), 6);
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download started");
                String newStr, oldStr;
                if (module.isNative()) {
                    newStr = URL.getModuleNativePath(module.getIdentifier(), module.getVersion());
                    oldStr = URL.getModuleNativePath(module.getIdentifier(), module.getOldVersion());
                } else {
                    newStr = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
                    oldStr = URL.getModuleZipPath(module.getIdentifier(), module.getOldVersion());
                }
                // Deletes the file of the previous version before the new one is fetched. When
                // both versions map to the same path nothing is deleted, because that path is
                // where this download will be written.
                if (!TextUtils.equals(newStr, oldStr)) {
                    deleteFile(oldStr);
                }
                // Uses the identifier-first constructor, the same one progress uses for its
                // percentage, so the bar starts at 0.
                EventBus.getDefault().post(new RefreshModuleProgressEvent(module.getIdentifier(),0));
                mModuleDao.setState(module.getIdentifier(), 5);
            }


            /**
             * update percent when has module to update
             */
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                // The percentage is computed in float and then truncated. For example, 512 of 2048
                // bytes gives 0.25 × 100 = 25. One event is posted for each progress callback.
                EventBus.getDefault().post(new RefreshModuleProgressEvent(module.getIdentifier(), (int) (soFarBytes * 1.0f / totalBytes * 100)));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download paused");
                // Fetched again when null, which it is after release has cleared the field, so
                // that state 0 is still written.
                if (mModuleDao == null) {
                    mModuleDao = ModuleDao.getInstance(context);
                }
                mModuleDao.setState(module.getIdentifier(), 0);
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The superclass completion runs first. State 1 is written next, and install then
                // runs on this same callback thread, because unZipH5 and installOther subscribe on
                // the trampoline scheduler.
                super.completed(task);
                ModuleInfo module = (ModuleInfo) task.getTag();
                MLog.i(module.getName() + " download completed");

                mModuleDao.setState(module.getIdentifier(), 1);

                install(module);
            }


            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                MLog.e(e);
                ModuleInfo module = (ModuleInfo) task.getTag();
                // Hidden modules fail without a toast, but their state and progress are reset like
                // any other module's.
                if (!module.isHidden()) {
                    toast(context.getString(com.branoro.map.R.string.tips_module_download_failed, module.getName()));
                }
                mModuleDao.setState(module.getIdentifier(), 0);
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
                // && binds tighter than ||. The task is handed to addPauseTask either for an SSL
                // error whose message contains "time out" or for any socket timeout; other errors
                // only reset the state.
                if (e instanceof SSLException && e.getMessage().contains("time out")
                        || e instanceof SocketTimeoutException
                        ) {
                    MideaFileDownloader.getInstance().addPauseTask(task);
                }
            }
        };
    }

    /**
     * Removal is best effort. An empty path is ignored, a missing file is left alone, and an
     * exception is logged instead of thrown, so the started callback goes on to post its event.
     */
    private void deleteFile(@NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                File file = new File(url);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

    }

    /**
     * Resolves the string resource on the stored context and passes the text to the other
     * overload.
     */
    private void toast(@StringRes int id) {
        toast(context.getString(id));
    }

    /**
     * 让Toast永远在主线程中执行
     *
     * @param text
     */
    private void toast(String text) {
        // Wrapping the text in a one-item Observable lets callbacks on IO, single or downloader
        // threads show a toast; the application context is used to build it.
        Observable.just(text)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // 显示Toast
                        Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void release() {
        mModuleDao = null;
        mCategoryDao = null;
        mZipCount = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
        MideaFileDownloader.getInstance().destroy();
    }


    /**
     * The username doubles as the uid. Roles are saved in the list's toString form, for example
     * [admin, editor], or as an empty string when null. The SDK and the user record both get the
     * current time, and the user row is created or updated. The success event is posted sticky, so
     * subscribers that register later still receive it. A database error reaches the caller before
     * any event is posted.
     */
    private void storeUserInfo(MapUserInfo user, List<String> roles) throws SQLException {
        user.setUid(user.getUsername());
        MapSDK.setCurrentUser(user);
        MapSDK.setRolesTag(roles != null ? roles.toString() : "");
        MapSDK.setLastUpdateTime(System.currentTimeMillis());
        user.setLastLoginTime(System.currentTimeMillis());
        UserDao.getInstance(context).createOrUpdate(user);
        EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Success));
    }


    @Override
    public void pwdLogin(final String account, final String originalPwd) {
        MapObserver<Result<PwdLogin>> mapObserver = new MapObserver<Result<PwdLogin>>() {
            @Override
            public void onSuccess(Result<PwdLogin> result) throws Exception {
                // The plain password is stored only once the server has accepted the login,
                // together with the secret key and access token it returned.
                MapSDK.setPassword(originalPwd);
                MapSDK.setSecretKey(result.getData().getSecretKey());
                MapSDK.setAccessToken(result.getData().getAccessToken());
                storeUserInfo(result.getData().getUserInfo(), result.getData().getPrivileges().getRoles());
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The failure event carries the throwable's message and, for McHttpException, its
                // error code. It is sticky like the success event, so a screen that registers
                // afterwards still gets it.
                LoginEvent loginEvent = new LoginEvent(MdEvent.Status.Fail, throwable.getMessage());
                if (throwable instanceof McHttpException) {
                    McHttpException mcHttpException = (McHttpException) throwable;
                    loginEvent.setErrorCode(mcHttpException.getErrorCode());
                }
                loginEvent.setMsg(throwable.getMessage());
                EventBus.getDefault().postSticky(loginEvent);
            }
        };
        // The whole chain, parameter building included, runs on an IO thread, because
        // just(account) is subscribed there.
        Observable.just(account)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String name) throws Exception {
                        // The comparator is natural String order, so the keys sit alphabetically
                        // (appKey, appVersion, deviceId, ..., username) no matter what order they
                        // are put in before MapSDK.sign reads them.
                        Map<String, String> params = new TreeMap(new Comparator<String>() {
                            public int compare(String lhs, String rhs) {
                                return lhs.compareTo(rhs);
                            }
                        });
                        params.put("appKey", MapSDK.getBaseAppKey());
                        params.put("appVersion", URL.APP_VERSION);
                        params.put("deviceId", DeviceInfoUtil.getDeviceId(context));
                        params.put("encrypt", String.valueOf(true));
                        params.put("osVersion", Build.VERSION.RELEASE);
                        params.put("deviceName", Build.MODEL);
                        // 对用户输入的密码明文进行加密
                        params.put("password", AlgorithmUtil.DES.encryptString(MapSDK.getBaseAppKey(), originalPwd));
                        params.put("platform", String.valueOf(2));
                        params.put("username", name);
                        // sign is added last, so it is computed over all the other parameters and
                        // does not include itself.
                        params.put("sign", MapSDK.sign(params));
                        return params;
                    }
                })
                .flatMap(new Function<Map<String, String>, ObservableSource<Result<PwdLogin>>>() {
                    @Override
                    public ObservableSource<Result<PwdLogin>> apply(Map<String, String> params) throws Exception {
                        return MapSDK.provideMapRestClient(context).pwdLogin(params);
                    }
                })
                .subscribe(mapObserver);
        // Added to the container so that release can cancel the login request.
        mCompositeDisposable.add(mapObserver);
    }

    /**
     * Serialises auto-login. Concurrent subscribers wait in turn, and those arriving within the
     * window reuse the first one's result instead of sending their own request.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * The last auto-login response, reused while it is younger than loginTimeOut.
     */
    private Result<PwdLogin> lastResult = null;

    /**
     * -1 until the first auto-login completes. Together with the null check on lastResult, this
     * makes the first call go to the network.
     */
    private long lastLoginTime = -1;

    /**
     * In milliseconds, and used twice: as the cache window and as the network timeout.
     */
    private long loginTimeOut = 10000;

    @Override
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        // The parameters, secret key and signature included, are captured when this method is
        // called, not when the returned Observable is subscribed. A subscription made after the
        // secret key changes still sends the old key.
        Map<String, String> params = new TreeMap(new Comparator<String>() {
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        params.put("appVersion", URL.APP_VERSION);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("secretKey", MapSDK.getSecretKey());
        params.put("sign", MapSDK.sign(params));
        return Observable.fromCallable(new Callable<Result<PwdLogin>>() {
            @Override
            public Result<PwdLogin> call() throws Exception {
                lock.lock();
                try {
                    // For example, a call at t=0 fetches and caches. A call at t=4000 ms returns
                    // the cached result without a request, and one at t=12000 ms fetches again. A
                    // result that is not a success is cached the same way.
                    if (System.currentTimeMillis() - lastLoginTime < loginTimeOut && lastResult != null) {
                        return lastResult;
                    } else {
                        // blockingFirst makes the subscribing thread wait for the response, for at
                        // most loginTimeOut. On a timeout or error the exception leaves the
                        // callable and the finally block releases the lock, while lastResult and
                        // lastLoginTime stay as they were.
                        lastResult = MapSDK.provideMapRestClient(context).autoLogin(params)
                                .doOnNext(new Consumer<Result<PwdLogin>>() {
                                    @Override
                                    public void accept(Result<PwdLogin> result) throws Exception {
                                        // Only a successful response replaces the stored key,
                                        // token and user.
                                        if (result.isSuccess()) {
                                            MapSDK.setSecretKey(result.getData().getSecretKey());
                                            MapSDK.setAccessToken(result.getData().getAccessToken());
                                            storeUserInfo(result.getData().getUserInfo(), result.getData().getPrivileges().getRoles());
                                        }
                                    }
                                })
                                .timeout(loginTimeOut, TimeUnit.MILLISECONDS)
                                .blockingFirst();
                        // A failure while logging is swallowed, so the timestamp below is still
                        // updated.
                        try {
                            MLog.i("获取token成功[" + Thread.currentThread().getName() + "]");
                        } catch (Exception e) {
                        }
                        // The timestamp is taken after the response arrives, so the cache window
                        // starts when the request completes, not when it was sent.
                        lastLoginTime = System.currentTimeMillis();
                    }
                } finally {
                    lock.unlock();
                }
                return lastResult;
            }
        });
    }


    /**
     * 重新赋值用户信息，并发送重新登录成功的消息
     *
     * @param json
     */
    @Override
    public void getUserInfo(String json, List<String> roles) {
        // Parses the user from JSON. The database helper for that username is obtained before
        // storeUserInfo writes the user row.
        MapUserInfo user = new Gson().fromJson(json, MapUserInfo.class);
        user.setUid(user.getUsername());
        MSSqliteOpenHelper.getHelperWithUid(context, user.getUsername());
        // The position name comes from the user's extras object, not from a top-level JSON field.
        user.setPositionName(user.getExtras(MapUserInfo.UserExtras.class).getPositionName());
        try {
            storeUserInfo(user, roles);
        } catch (SQLException e) {
            e.printStackTrace();
            EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Fail, e.getMessage()));
        }
    }

    @Override
    public void logout(final LogoutListener listener) {
        // Auth is cleared only on success, and only after the listener has seen the result. On
        // failure the stored credentials are kept.
        MapObserver<Result> mapObserver = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                if (listener != null) {
                    listener.afterLogout(result);
                }
                MapSDK.clearAuth();
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (listener != null) {
                    listener.onFailed(throwable);
                }
            }
        };
        // Unlike the favourite calls, no Retry is composed here, so the observer receives the
        // first outcome of the request.
        MapSDK.provideMapRestClient(context).logout()
                .subscribeOn(Schedulers.io())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    @Override
    public boolean hasLongTimeTask() {
        // True while the SDK reports a download task or mZipCount counts any install. getWidgets
        // and addFavorite check it before acting.
        return MapSDK.hasDownloadTask() || mZipCount.get() > 0;
    }

    @Override
    public void getWidgets() {
        // No callback, auto update on, and the token-based request.
        getWidgets(null, true);
    }

    @Override
    public void getWidgets(AfterGetWidgets callback, boolean autoUpdate){
        getWidgets(callback,autoUpdate,false);
    }

    @Override
    public void getWidgetsWithoutToken() {
        // The same defaults as getWidgets(), but with the token-free request.
        getWidgets(null,true,true);
    }
    @Override
    public void getWidgetsWithoutToken(AfterGetWidgets callback, boolean autoUpdate) {
        getWidgets(callback,autoUpdate,true);
    }

    /**
     * While a long task runs nothing is fetched. Only a refresh event is posted, so the callback
     * and the auto download are skipped as well.
     */
    private void getWidgets(AfterGetWidgets callback, boolean autoUpdate, boolean withoutToken) {
        if (hasLongTimeTask()) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
        } else {
            MapObserver<Result<GetWidgets>> mapObserver = new MapObserver<Result<GetWidgets>>() {
                @Override
                public void onSuccess(Result<GetWidgets> result) throws Exception {
                    final List<CategoryInfo> categories = result.getData().getCategories();
                    // The catalogue is written in one ORMLite transaction, so an exception in any
                    // write rolls back the whole batch, deprecateAll included.
                    TransactionManager.callInTransaction(mModuleDao.getDao().getConnectionSource(),
                            new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // Runs before any insert, so a module missing from the
                                    // response is left as deprecateAll marked it.
                                    mModuleDao.deprecateAll();
                                    // A null or empty category list still commits the deprecateAll
                                    // step.
                                    if (categories != null && !categories.isEmpty()) {
                                        for (CategoryInfo category : categories) {
                                            mCategoryDao.createOrUpdate(category);
                                            List<ModuleInfo> modules = category.getModules();
                                            for (ModuleInfo module : modules) {
                                                // Each module is tagged with its category's name
                                                // before it is stored.
                                                module.setCategoryName(category.getName());
                                                mModuleDao.insertOrUpdate(module);
                                            }
                                        }
                                    }
                                    return true;
                                }
                            });
                }

                @Override
                public void onFailed(Throwable throwable) {
                    MLog.e(throwable);
                }
            };
            // Three request forms. The token-free form sends platform 2, the base app key and the
            // app version. Otherwise, an app whose package name contains the given string sends
            // the access token and department id, and any other app uses the no-argument call.
            Observable<Result<GetWidgets>> observable = withoutToken?MapSDK.provideMapRestClient(context).getWidgets(2, MapSDK.getBaseAppKey(), URL.APP_VERSION):context.getPackageName().contains("com.solrorix") ? MapSDK.provideMapRestClient(context).getWidgets(MapSDK.getAccessToken(), MapSDK.getDeptId()) : MapSDK.provideMapRestClient(context).getWidgets();
            observable.subscribeOn(Schedulers.io())
                    .compose(new Retry<Result<GetWidgets>>())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            // doFinally runs after success, failure or disposal alike. The refresh
                            // event, the callback and the auto download therefore happen even when
                            // the request failed, working from whatever the database already
                            // holds.
                            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                            if (callback != null) {
                                callback.doAfter();
                            }

                            if (autoUpdate) {
                                executeAutoDownload();
                            }
                        }
                    })
                    .subscribe(mapObserver);
            mCompositeDisposable.add(mapObserver);
        }
    }

    /**
     * Downloads are queued only on Wi-Fi. A module qualifies when it is marked updatable or
     * isExits reports its files missing. Any exception, such as a failed query, is logged and ends
     * the pass.
     */
    private void executeAutoDownload() {
        try {
            List<ModuleInfo> modules;
            if (autoUpdateAll) {
                modules = mModuleDao.queryAll();
            } else {
                modules = mModuleDao.queryForAutoUpdate();
            }
            if (SystemUtil.isWifiConnected(context)) {
                for (ModuleInfo module : modules) {
                    if (module.isUpdatable() || !isExits(module)) {
                       update(module);
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public boolean isDownloadedPackExits(ModuleInfo module) {
        String fileStr;
        if (module.isNative()) {
            fileStr = URL.getModuleNativePath(module.getIdentifier(), module.getVersion());
        } else {
            fileStr = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
        }
        return FileUtil.isExist(fileStr);
    }

    @Override
    public void update(final ModuleInfo module) {
        // Only modType 0 modules have a package to download. Other types go straight to install,
        // which for them only records the version.
        if(module.getModType()==0){
            Disposable disposable = Observable.just(module)
                    .subscribeOn(Schedulers.io())
                    .filter(new Predicate<ModuleInfo>() {
                        @Override
                        public boolean test(ModuleInfo moduleInfo) throws Exception {
                            // A module with an empty bundle is dropped without a state change or
                            // an event.
                            return !TextUtils.isEmpty(moduleInfo.getBundle());
                        }
                    })
                    .doOnNext(new Consumer<ModuleInfo>() {
                        @Override
                        public void accept(ModuleInfo moduleInfo) throws Exception {
                            // Marks the module as waiting (6) on the IO thread before the task is
                            // built.
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(6, moduleInfo.getIdentifier()));
                            mModuleDao.setState(moduleInfo.getIdentifier(), 6);
                        }
                    })
                    .observeOn(Schedulers.single())
                    .map(new Function<ModuleInfo, BaseDownloadTask>() {
                        @Override
                        public BaseDownloadTask apply(ModuleInfo moduleInfo) throws Exception {
                            String newStr;
                            if (moduleInfo.isNative()) {
                                newStr = URL.getModuleNativePath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
                            } else {
                                newStr = URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
                            }
                            // The package URL comes from the bundle, and the save path depends on
                            // whether the module is native. The tag carries the module to the
                            // listener. Sync callbacks make FileDownloader call the listener on
                            // its own thread instead of posting to the main thread.
                            BaseDownloadTask task = FileDownloader.getImpl().create(URL.getDownloadUrl(moduleInfo.getBundle()))
                                    .setPath(newStr)
                                    .setTag(moduleInfo)
                                    .setSyncCallback(true)
                                    .setListener(mMideaFileDownloadListener);

                            return task;
                        }
                    })
                    .subscribe(new Consumer<BaseDownloadTask>() {
                        @Override
                        public void accept(BaseDownloadTask task) throws Exception {
                            MideaFileDownloader.getInstance().enqueue(task);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failure while building or enqueueing the task resets the module to
                            // state 0.
                            MLog.e(throwable);
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
                            mModuleDao.setState(module.getIdentifier(), 0);
                        }
                    });
            mCompositeDisposable.add(disposable);
        }else {
            install(module);
        }
    }

    @Override
    public void addFavorite(final ModuleInfo module) {
        // While a download or install runs, the module is shown as waiting (6), both in memory and
        // in the database. The request is still sent at once.
        if (hasLongTimeTask()) {
            MLog.i(module.getName() + " waiting because has long time task");
            EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module.getIdentifier()));
            module.setState(6);
            mModuleDao.setState(module.getIdentifier(), 6);
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.i(module.getName() + " add to favorite success");
                // On success the favourite is saved, display type 2 is set on the in-memory
                // object, the list is refreshed, and only then does update start the download.
                mModuleDao.addFavorite(module);
                module.setDisplayType(2);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                update(module);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
                if (!module.isHidden()) {
                    toast(context.getString(com.branoro.map.R.string.tips_module_favorite_fail, module.getName()));
                }
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
                mModuleDao.setState(module.getIdentifier(), 0);
            }

            @Override
            public boolean showToast(Throwable e) {
                // Returns false for hidden modules, matching the explicit toast in onFailed, which
                // is also skipped for them.
                return !module.isHidden();
            }
        };
        MapSDK.provideMapRestClient(context).addFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    @Override
    public void addFavorite(final Collection<ModuleInfo> modules, final boolean needDownload) {
        // The identifiers are collected in the collection's iteration order.
        String[] moduleIds = new String[modules.size()];
        int index = 0;
        for (ModuleInfo m : modules) {
            moduleIds[index++] = m.getIdentifier();
        }
        if (hasLongTimeTask()) {
            MLog.i("modules waiting because has long time task");
            for (ModuleInfo m : modules) {
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, m.getIdentifier()));
                m.setState(6);
                mModuleDao.setState(m.getIdentifier(), 6);
            }
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.i(" modules add to favorite success");
                for (ModuleInfo m : modules) {
                    mModuleDao.addFavorite(m);
                    m.setDisplayType(2);
                    // Without needDownload the modules become favourites but are not downloaded.
                    if (needDownload) {
                        update(m);
                    }
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
                for (ModuleInfo module : modules) {
                    if (!module.isHidden()) {
                        toast(context.getString(com.branoro.map.R.string.tips_module_favorite_fail, module.getName()));
                    }
                    EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
                    mModuleDao.setState(module.getIdentifier(), 0);
                }
                // On failure each module's state goes back to 0, and a single refresh event
                // follows the loop.
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }

            @Override
            public boolean showToast(Throwable e) {
                // Always true here, unlike the single-module form, which returns false for hidden
                // modules.
                return true;
            }
        };
        // Runs on FAVORITE_SCHEDULER, while the single-module form uses the IO pool.
        MapSDK.provideMapRestClient(context).addFavorite(moduleIds)
                .subscribeOn(FAVORITE_SCHEDULER)
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    @Override
    public void removeFavorite(final ModuleInfo module) {
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                // The order on success is database row, list refresh, a delete event without a
                // module list, then file removal. A failure is only logged, so the UI gets no
                // delete event.
                mModuleDao.removeFavorite(module);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(null, true));
                unInstall(module);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
            }
        };
        // Subscribed on the IO pool, not on FAVORITE_SCHEDULER as the collection form is.
        MapSDK.provideMapRestClient(context).removeFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    @Override
    public void removeFavorite(final List<ModuleInfo> modules) {
        // Removes the files as well.
        removeFavorite(modules, true);
    }


    @Override
    public void removeFavorite(final Collection<ModuleInfo> modules, final boolean needUnInstall) {
        String[] moduleIds = new String[modules.size()];
        int index = 0;
        for (ModuleInfo m : modules) {
            moduleIds[index++] = m.getIdentifier();
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                for (ModuleInfo m : modules) {
                    mModuleDao.removeFavorite(m);
                    if (needUnInstall) {
                        unInstall(m);
                    }
                }
                // On success one delete event carries the whole collection. On failure the same
                // collection is sent together with the throwable.
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, true));
            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, throwable));
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }
        };
        MapSDK.provideMapRestClient(context).removeFavorite(moduleIds)
                .subscribeOn(FAVORITE_SCHEDULER)
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    /**
     * Null is ignored, and native modules keep their files. For other modules, an IO thread
     * removes the unpacked directory and the zip of the version in the record. Errors are only
     * logged.
     */
    private void unInstall(final ModuleInfo module) {
        if (module != null) {
            Disposable disposable = Flowable.just(module)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<ModuleInfo>() {
                        @Override
                        public void accept(ModuleInfo moduleInfo) throws Exception {
                            if (!moduleInfo.isNative()) {
                                FileCopeTool.delAllFile(URL.getModulePath(moduleInfo.getIdentifier()));
                                FileCopeTool.deleteFile(URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion()));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
            mCompositeDisposable.add(disposable);
        }
    }

    @Override
    public void install(final ModuleInfo module) {
        // The installing event (2) is posted before branching, whichever branch is taken.
        EventBus.getDefault().post(new RefreshModuleProgressEvent(2, module.getIdentifier()));
        if(module.getModType()==0){
            if (module.isNative()) {
                unZipNative(module);
            } else {
                unZipH5(module);
            }
        }else {
            installOther(module);
        }

    }

    @Deprecated
    private void unZipNative(ModuleInfo moduleInfo) {
    }

    private void unZipH5(ModuleInfo moduleInfo) {

        // The trampoline scheduler runs this synchronously on the calling thread, for example
        // inside the download listener's completed callback.
        Disposable disposable = Flowable.just(moduleInfo)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        MLog.i(moduleInfo.getName() + " unzipping");
                        mModuleDao.setState(moduleInfo.getIdentifier(), 2);
                        String newStr = URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
                        String oldStr = URL.getModulePath(moduleInfo.getIdentifier());
                        // The old unpacked directory is removed before extraction, so files
                        // dropped from the new version do not linger.
                        FileUtil.deleteFile(oldStr);
                        try {
                            // The current version's zip is unpacked into the module directory.
                            // convertVersion runs before state 3, so the stored version changes
                            // only once the files are in place.
                            ZipUtils.unZipFile(newStr, oldStr);
                            mModuleDao.convertVersion(moduleInfo);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 3);
                            if (!moduleInfo.isHidden()) {
                            }
                            //通知UI安装成功消息
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, moduleInfo.getIdentifier()));
                        } catch (Exception e) {
                            MLog.e(e);
                            // A failed unzip removes the partial directory and sets state 1, the
                            // state a finished download leaves. The zip stays in place for another
                            // install attempt.
                            FileUtil.deleteFile(oldStr);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 1);
                            if (!moduleInfo.isHidden()) {
                                toast(context.getString(com.branoro.map.R.string.tips_module_install_fail, moduleInfo.getName()));
                            }
                            EventBus.getDefault().post(new RefreshModuleFailEvent(moduleInfo));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The counter rises before the work runs, so hasLongTimeTask stays true
                        // for the whole extraction.
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Cancellation and termination both lower the counter. decrementZipCount
                        // keeps it from dropping below zero.
                        decrementZipCount();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        decrementZipCount();
                    }
                })
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Lowers the counter by one but never below zero, retrying the compare-and-set when another
     * thread changed it in between: 2 becomes 1, and 0 stays 0. The floor keeps the count
     * non-negative even if both the cancel and terminate hooks run for one install.
     */
    private void decrementZipCount() {
        int i;
        do {
            i = mZipCount.get();
        } while (!mZipCount.compareAndSet(i, Math.max(i - 1, 0)));
    }

    /**
     * Uses the same counting and events as unZipH5 but touches no files. It runs only the version
     * conversion and state 3, or, on error, state 1 plus a toast and a failure event.
     */
    private void installOther(ModuleInfo moduleInfo) {
        Disposable disposable = Flowable.just(moduleInfo)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        try {
                            mModuleDao.convertVersion(moduleInfo);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 3);
                            if (!moduleInfo.isHidden()) {
                            }
                            //通知UI安装成功消息
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, moduleInfo.getIdentifier()));
                        } catch (Exception e) {
                            MLog.e(e);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 1);
                            if (!moduleInfo.isHidden()) {
                                toast(context.getString(com.branoro.map.R.string.tips_module_install_fail, moduleInfo.getName()));
                            }
                            EventBus.getDefault().post(new RefreshModuleFailEvent(moduleInfo));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        decrementZipCount();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        decrementZipCount();
                    }
                })
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void fixState() {
        try {
            // Brings stored states into line with the disk. A module whose files exist, per
            // isExits, becomes 3. Otherwise unzipping (2) falls back to 1, and started (5) or
            // waiting (6) fall back to 0. For example, an H5 module left at 5 with no index.html
            // becomes 0; other states are left as they are.
            List<ModuleInfo> modulelist = mModuleDao.getDao().queryForAll();
            for (ModuleInfo item : modulelist) {
                if (isExits(item)) {
                    mModuleDao.setState(item.getIdentifier(), 3);
                } else {
                    if (item.getState() == 2) {
                        mModuleDao.setState(item.getIdentifier(), 1);
                    } else if (item.getState() == 5) {
                        mModuleDao.setState(item.getIdentifier(), 0);
                    } else if (item.getState() == 6) {
                        mModuleDao.setState(item.getIdentifier(), 0);
                    }
                }
            }
        } catch (Exception e) {
            // A failure is printed and ends the loop, so modules after the failing one keep their
            // state.
            e.printStackTrace();
        }
    }

    /**
     * 是否存在模块文件
     *
     * @return
     */
    @Override
    public boolean isExits(ModuleInfo item) {
        // Only modType 0 H5 modules are checked on disk, by looking for index.html in the module
        // directory. Native modType 0 modules report false, and every other type reports true, so
        // fixState marks other types as 3.
        if(item.getModType()==0){
            if(item.isNative()){
                return false;
            }
            return FileCopeTool.isFileExist(URL.getModulePath(item.getIdentifier()), "index.html");
        }else{
            return true;
        }

    }

    @Override
    public void updateSort(String[] moduleSort) {
        MapObserver<Result> mapObserver = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                // On success the catalogue is reloaded through ModuleBean's getWidgets. On failure
                // the error is only logged and nothing is reloaded.
                MLog.d("updateSort: " + result.toString());
                ModuleBean.getInstance(MapSDK.getContext()).getWidgets();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
            }
        };
        // Runs on FAVORITE_SCHEDULER, after any favourite additions or removals already queued
        // there.
        MapSDK.provideMapRestClient(context).sort(moduleSort).subscribeOn(FAVORITE_SCHEDULER)
                .compose(new Retry<Result>())
                .subscribe(mapObserver);
        mCompositeDisposable.add(mapObserver);
    }

    @Override
    public ModuleInfo getModuleByIdentifier(String moduleIdentifier) {
        ModuleInfo moduleinfo = null;
        try {
            // Returns null when the query throws; the error is logged.
            moduleinfo = mModuleDao.queryForIdentifier(moduleIdentifier);
        } catch (SQLException e) {
            MLog.e(e);
        }
        return moduleinfo;
    }

    @Override
    public void unzipApp() {
    }

    @Override
    public List<ModuleHistoryInfo> queryModuleHistory(int count) {
        List<ModuleHistoryInfo> result = null;
        try {
            // Returns null, not an empty list, when the query throws.
            result = mModuleHistoryDao.queryForLastTime(count);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<CategoryInfo> category() throws SQLException {
        // Unlike the other queries here, a database error reaches the caller.
        return mCategoryDao.queryAllBySort(true);
    }


}
