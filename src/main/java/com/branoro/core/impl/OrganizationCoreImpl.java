package com.branoro.core.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.drarezo.http.UnsafeOkHttpClient;
import com.drarezo.http.interceptor.CacheInterceptor;
import com.drarezo.http.result.Result;
import com.branoro.BuildConfig;
import com.branoro.IOrgContext;
import com.branoro.OrgSDK;
import com.branoro.R;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.PropertiesUtil;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.core.OrganizationCore;
import com.branoro.core.OrganizationCoreCompat;
import com.branoro.core.function.Verify;
import com.branoro.database.CursorUtils;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.database.dao.ContactGroupDao;
import com.branoro.database.dao.ContactUserMapDao;
import com.branoro.database.dao.DepartmentDao;
import com.branoro.database.dao.UserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.fragment.OrgProgressFragment;
import com.branoro.model.ContactAccess;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.model.MultiOrgUser;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.model.pb.PbOrganizationDept;
import com.branoro.model.pb.PbOrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;
import com.branoro.rest.interceptor.OrgExtInterceptors;
import com.branoro.rest.interceptor.OrgInterceptor;
import com.branoro.rest.result.OnHttpError;
import com.branoro.rest.result.OrgExpiredRetry;
import com.branoro.widget.OrgUserTextViewTarget;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class OrganizationCoreImpl implements OrganizationCore, OrganizationCoreCompat {

    /**
     * Preference key holding the yyyyMMdd day of the last completed pack install; orgHasNew
     * compares it with today.
     */
    private static final String ORG_SYNC_DAY = "org_sync_day";
    private static final String PREF_NAME = "org_pref";
    /**
     * Preference keys for the four policy strings accessFilter saves; syncOrganization compares
     * them with the current lists to decide whether a download is needed.
     */
    private static final String DEPART_INCLUDE_STR = "depart_include_str";
    private static final String USER_INCLUDE_STR = "user_include_str";
    private static final String DEPART_EXCLUDE_STR = "depart_exclude_str";
    private static final String USER_EXCLUDE_STR = "user_exclude_str";
    /**
     * Time written just before a pack download starts; unzipAndInstall copies it into
     * SYS_LAST_ORG_UPDATE_TIME once both packs are installed.
     */
    private static final String SYS_LAST_ORG_PRE_DOWNLOAD_TIME = "sys_last_org_pre_download_time";
    private static final String SYS_LAST_ORG_UPDATE_TIME = "sys_last_org_update_time";

    /**
     * Preference key for the raw contact-access JSON last applied by accessFilter, returned by
     * getConfigContactAccess.
     */
    private static final String USER_CONTACT_ACCESS = "contact_access";
    /**
     * Codes matched against ContactAccess.getCode(): department entries carry a dept code prefix
     * in getDeptCode(), user entries carry a uid in getValue().
     */
    private static final String CONTACT_DEPART_INCLUDE = "CONTACT_DEPART_INCLUDE";
    private static final String CONTACT_USER_INCLUDE = "CONTACT_USER_INCLUDE";
    private static final String CONTACT_DEPART_EXCLUDE = "CONTACT_DEPART_EXCLUDE";
    private static final String CONTACT_USER_EXCLUDE = "CONTACT_USER_EXCLUDE";
    private static final String CONTACT_DEPART_HIDE = "CONTACT_DEPART_HIDE";
    private static final String CONTACT_USER_HIDE = "CONTACT_USER_HIDE";
    /**
     * Response header whose value checkFile compares with the MD5 of a pack file already on disk.
     */
    private static final String CONTENT_MD5 = "Content-MD5";

    /**
     * Static, so the directory resolved by getPackPath is shared by every instance and computed
     * once per process unless it resolves to empty.
     */
    private static String path = null;

    private UserDao mUserDao;
    private OrgRestClient mClient;
    private String userDownloadUrl;
    private String baseImContactUrl;
    private String deptDownloadUrl;
    private DepartmentDao mDepartmentDao;

    /**
     * True while syncOrganization is running; set before the download chain starts.
     */
    private AtomicBoolean mSyncFlag;

    /**
     * Policy parsed from mOrgContext.getContactAccessList(); it and the derived lists and strings
     * below stay null until their synchronized getter first builds them, and reset() nulls them
     * all so the next call reparses.
     */
    private List<ContactAccess> mAccessList;
    /**
     * Uid strings in the form ';u1;u2;' so that searching for ';uid;' matches whole uids only.
     */
    private String mIncludeUserStr;
    private String mExcludeUserStr;
    private List<String> mIncludeDeptList;
    private List<String> mExcludeDeptList;
    private List<String> mHideDeptList;
    private List<String> mHideUserList;
    private Context mContext;
    private IOrgContext mOrgContext;
    private PropertiesUtil mPropertiesUtil;
    private ContactGroupDao mContactGroupDao;
    private ContactUserMapDao mContactUserMapDao;

    /**
     * The context must also implement IOrgContext, as the cast shows. Retrofit rejects a base URL
     * that does not end in '/', so the same server URL also makes the two pack URLs come out as
     * '<server>/organization/orgs' and '<server>/organization/emps'. The raw org properties read
     * here supply expire_time.
     */
    public OrganizationCoreImpl(Context context) {
        mContext = context;
        mOrgContext = (IOrgContext) context;
        baseImContactUrl = mOrgContext.getOrgServerUrl();
        deptDownloadUrl = baseImContactUrl + "organization/orgs";
        userDownloadUrl = baseImContactUrl + "organization/emps";
        mPropertiesUtil = PropertiesUtil.readProperties(context, R.raw.org);
        mSyncFlag = new AtomicBoolean();
        mDepartmentDao = OrgDaoFactory.getDepartmentDao(context);
        mUserDao = OrgDaoFactory.getUserDao(context);
        mContactGroupDao = OrgDaoFactory.getContactGroupDao(context);
        mContactUserMapDao = OrgDaoFactory.getContactUserMapDao(context);
        // Bodies are logged only in debug builds; release builds log nothing.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OrgInterceptor, Stetho and CacheInterceptor are network interceptors and see each
        // request as it goes on the wire, while the logging, offline-cache and extra interceptors
        // run at application level in the order added, extras last.
        builder.addNetworkInterceptor(new OrgInterceptor(mOrgContext))
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Offline, the request asks for a cached response up to one hour stale
                        // instead of going straight to the network; online it passes through
                        // unchanged.
                        if (!isNetworkAvailable(mContext)) {
                            CacheControl cacheControl = new CacheControl.Builder()
                                    .maxStale(1, TimeUnit.HOURS)
                                    .build();
                            request = request.newBuilder().cacheControl(cacheControl).build();
                        }

                        Response originalResponse = chain.proceed(request);
                        return originalResponse;
                    }
                })
                .addNetworkInterceptor(new CacheInterceptor());

        // Interceptors registered through OrgExtInterceptors are appended after the built-in
        // application interceptors.
        if (!OrgExtInterceptors.get().isEmpty()) {
            for (Interceptor item : OrgExtInterceptors.get()) {
                builder.addInterceptor(item);
            }
        }
        UnsafeOkHttpClient.setCache(mContext, builder, null);
        OkHttpClient client = builder.build();
        String url = mOrgContext.getOrgServerUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mClient = retrofit.create(OrgRestClient.class);
    }

    @Override
    public OrgRestClient getRestClient() {
        return mClient;
    }


    /**
     * Returns false for a null context, no ConnectivityManager or no active network; the literal
     * 'connectivity' is the value of Context.CONNECTIVITY_SERVICE.
     */
    private boolean isNetworkAvailable(Context context){
        if (context != null){
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (mConnectivityManager != null) {
                NetworkInfo netWorkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netWorkInfo != null) {
                    return netWorkInfo.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * Requests the departments for the user's department number, using the context uid when the
     * user carries none. A successful reply is saved in one transaction; success or not, the
     * result is the user's department tree read from the local table, an empty list when nothing
     * is stored.
     */
    private Observable<List<OrganizationDepart>> deptsForInit(final OrganizationUser user) {
        return mClient.deptsForInit(user.getDepartmentnumber(), mOrgContext.getBaseAppKey(),
                TextUtils.isEmpty(user.getUid()) ? mOrgContext.getUid() : user.getUid())
                .compose(new OrgExpiredRetry<Result<List<OrganizationDepart>>>(mOrgContext))
                .onErrorResumeNext(new OnHttpError(mOrgContext))
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<List<OrganizationDepart>>, List<OrganizationDepart>>() {
                    @Override
                    public List<OrganizationDepart> apply(final Result<List<OrganizationDepart>> result) throws Exception {
                        if (result.isSuccess()) {
                            ConnectionSource connectionSource = mDepartmentDao.getDao().getConnectionSource();
                            final List<OrganizationDepart> list = result.getData();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    if (list != null) {
                                        for (OrganizationDepart organizationDepart : list) {
                                            // Hide and root flags are set before each write, so
                                            // the stored row already reflects the access policy.
                                            hideBeforeUpdateOrInsertDept(organizationDepart);
                                            mDepartmentDao.updateOrInsertDepartment(organizationDepart);
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                        List<OrganizationDepart> departs = mDepartmentDao.queryUserDepartTree(user);
                        if (departs == null) {
                            departs = new ArrayList<>();
                        }
                        return departs;
                    }
                });

    }

    /**
     * Runs empsForInit and then deptsForInit in strict order through concatMap; the Boolean from
     * the employee step is ignored, so departments are requested even if the employee call failed.
     */
    private Observable<List<OrganizationDepart>> deptsAndEmpsInitFromNet(@NonNull final OrgRequestHeaderBuilder builder, final OrganizationUser user) {
        return Observable.just(user)
                .concatMap(new Function<OrganizationUser, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(OrganizationUser user) throws Exception {
                        return empsForInit(builder, user);
                    }
                })
                .concatMap(new Function<Boolean, ObservableSource<List<OrganizationDepart>>>() {
                    @Override
                    public ObservableSource<List<OrganizationDepart>> apply(Boolean aBoolean) throws Exception {
                        return deptsForInit(user);
                    }
                });
    }

    /**
     * Downloads the employees of the user's department and stores each with the current time as
     * modify timestamp and the header builder's text as lastQueryHeader, all in one transaction on
     * the department DAO's connection source. Emits whether the reply reported success.
     */
    private Observable<Boolean> empsForInit(@NonNull final OrgRequestHeaderBuilder builder, final OrganizationUser user) {
        return mClient.empsForInit(builder.build(), user.getDepartmentnumber())
                .compose(new OrgExpiredRetry<Result<List<OrganizationUser>>>(mOrgContext))
                .onErrorResumeNext(new OnHttpError(mOrgContext))
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<List<OrganizationUser>>, Boolean>() {

                    @Override
                    public Boolean apply(final Result<List<OrganizationUser>> result) throws Exception {
                        if (result.isSuccess() && result.getData() != null) {
                            ConnectionSource connectionSource = mDepartmentDao.getDao().getConnectionSource();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    for (OrganizationUser organizationUser : result.getData()) {
                                        organizationUser.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                                        organizationUser.setLastQueryHeader(builder.toString());
                                        hideBeforeUpdateOrInsertUser(organizationUser);
                                        mUserDao.updateOrInsertUser(organizationUser);
                                    }
                                    return true;
                                }
                            });

                        }
                        return result.isSuccess();
                    }
                });
    }

    @Override
    public Observable<List<OrganizationDepart>> deptsInit(@NonNull final OrgRequestHeaderBuilder builder, final OrganizationUser user) {
        if (version() == 2) {
            return deptsForInit(user);
        } else {
            return Observable.just(user)
                    .observeOn(Schedulers.io())
                    .map(new Function<OrganizationUser, List<OrganizationDepart>>() {
                        @Override
                        public List<OrganizationDepart> apply(OrganizationUser organizationUser) throws Exception {
                            return mDepartmentDao.queryUserDepartTree(user);
                        }
                    });
        }
    }

    @Override
    public Observable<List<OrganizationDepart>> deptsAndEmpsInit(@NonNull final OrgRequestHeaderBuilder builder, final OrganizationUser user) {
        return Observable.just(user)
                .observeOn(Schedulers.io())
                .map(new Function<OrganizationUser, List<OrganizationDepart>>() {
                    @Override
                    public List<OrganizationDepart> apply(OrganizationUser organizationUser) throws Exception {
                        return mDepartmentDao.queryUserDepartTree(user);
                    }
                })
                .concatMap(new Function<List<OrganizationDepart>, ObservableSource<List<OrganizationDepart>>>() {
                    @Override
                    public ObservableSource<List<OrganizationDepart>> apply(List<OrganizationDepart> organizationDeparts) throws Exception {
                        if (organizationDeparts != null && organizationDeparts.size() > 0 && TextUtils.equals(organizationDeparts.get(0).getIsRoot(), "1")) {
                            return Observable.just(organizationDeparts);
                        } else {
                            if (version() == 1) {
                                return Observable.just(Collections.<OrganizationDepart>emptyList());
                            }
                            return deptsAndEmpsInitFromNet(builder, user);
                        }
                    }
                });
    }

    @Override
    public Observable<List<OrganizationDepart>> getDepartments(String departNumber) {
        return getDepartments(departNumber, true);
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersByDepart(@NonNull OrgRequestHeaderBuilder builder, String departNumber) {
        return getUsersByDepart(builder, departNumber, true);
    }

    /**
     * finalDepartNumber keeps the caller's value, possibly null, for the request and the child
     * query, while the stream item maps null to '' for the timestamp lookup. An empty number gives
     * timestamp 0 and never updates a stored timestamp.
     */
    private Observable<List<OrganizationDepart>> getDepartments(String departNumber, boolean needQueryDB) {
        final String finalDepartNumber = departNumber;
        if (departNumber == null) departNumber = "";
        final boolean tempNeedQueryDB = needQueryDB;
        return Observable.just(departNumber)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Long>() { // 从数据库查询，判断数据是否过期
                    @Override
                    public Long apply(String s) throws Exception {
                        return TextUtils.isEmpty(s) ? 0 : mDepartmentDao.queryDeptTimestamp(s);
                    }
                })
                .compose(new Verify<Long>(mPropertiesUtil.getInteger("expire_time", 21600000/*默认 过期时间*/)))
                .concatMap(new Function<Verify.Holder<Long>, ObservableSource<Result<List<OrganizationDepart>>>>() {
                    @Override
                    public ObservableSource<Result<List<OrganizationDepart>>> apply(Verify.Holder<Long> holder) throws Exception { // 如果数据过期则请求后台
                        // A request is made only when holder.isEffect() is false and the version
                        // is not 1; the stored timestamp is sent in whole seconds, e.g. 5000
                        // becomes 5. Otherwise Result.empty() is passed on instead of a reply.
                        if (!holder.isEffect() && version() != 1) {
                            return mClient.getDepts(finalDepartNumber, holder.getSource() / 1000)
                                    .compose(new OrgExpiredRetry<Result<List<OrganizationDepart>>>(mOrgContext))
                                    .onErrorResumeNext(new OnHttpError(mOrgContext));
                        }
                        return Observable.just(Result.<List<OrganizationDepart>>empty());
                    }
                })
                .map(new Function<Result<List<OrganizationDepart>>, List<OrganizationDepart>>() { // 返回数据保存到数据库，并从数据库查询这部门子部门列表
                    @Override
                    public List<OrganizationDepart> apply(final Result<List<OrganizationDepart>> result) throws Exception {
                        if (result.isSuccess()) {
                            ConnectionSource connectionSource = mDepartmentDao.getDao().getConnectionSource();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    List<OrganizationDepart> list = result.getData();
                                    // Only a non-empty reply refreshes the stored query timestamp,
                                    // so an empty list leaves the department due for another
                                    // request next time.
                                    if (list != null && list.size() > 0) {
                                        for (OrganizationDepart organizationDepart : list) {
                                            hideBeforeUpdateOrInsertDept(organizationDepart);
                                            mDepartmentDao.updateOrInsertDepartment(organizationDepart);
                                        }
                                        if (!TextUtils.isEmpty(finalDepartNumber))
                                            mDepartmentDao.updateQueryDeptTimestamp(finalDepartNumber, System.currentTimeMillis());
                                    }
                                    return true;
                                }
                            });
                        }

                        OrganizationDepart queryParent = null;
                        if (!TextUtils.isEmpty(finalDepartNumber)) {
                            queryParent = new OrganizationDepart();
                            queryParent.setDepartmentNumber(finalDepartNumber);
                        }

                        List<OrganizationDepart> departs = null;
                        // With needQueryDB false the result is an empty list, though the reply is
                        // still saved.
                        if (tempNeedQueryDB) {
                            departs = mDepartmentDao.queryChildrenDepart(queryParent);
                        }

                        if (departs == null) {
                            departs = new ArrayList<>();
                        }
                        // In version 1 no server data arrives, so each listed department gets its
                        // employee and sub-department counts from local queries and is written
                        // back. The writes share one thread connection with auto-commit off and a
                        // single commit; a failing department is logged and skipped, and the
                        // connection is released in finally even if commit throws.
                        if (version() == 1 && departs.size() > 0) {
                            DatabaseConnection connection = mDepartmentDao.getDao().startThreadConnection();
                            try {
                                connection.setAutoCommit(false);
                                for (OrganizationDepart organizationDepart : departs) {
                                    try {
                                        // Positive employee counts are kept; the local count is
                                        // also skipped for an app whose package name contains the
                                        // fixed string.
                                        if (organizationDepart.getEmpCount() <= 0 && !mContext.getPackageName().contains("com.drarezo.cndrealty")) {
                                            long departmentUserCount = mDepartmentDao.getDeptUserCount(organizationDepart.getCode());
                                            organizationDepart.setEmpCount((int) departmentUserCount);
                                        }

                                        organizationDepart.setHasSubs((int) mDepartmentDao.getChildDeptCount(organizationDepart.getCode()));

                                        mDepartmentDao.updateOrInsertDepartment(organizationDepart);
                                    } catch (Exception e) {
                                        MLog.e(e);
                                    }
                                }
                                mDepartmentDao.getDao().commit(connection);
                            } finally {
                                mDepartmentDao.getDao().endThreadConnection(connection);
                            }
                        }
                        return departs;
                    }
                });
    }

    /**
     * Same flow as getDepartments for employees: no request is made for an empty department number
     * or in version 1, and only a non-empty reply for a given number updates the stored user
     * timestamp.
     */
    private Observable<List<OrganizationUser>> getUsersByDepart(final OrgRequestHeaderBuilder builder, String departNumber, boolean needQueryDB) {
        final String finalDepartNumber = departNumber;
        if (departNumber == null) departNumber = "";
        final boolean tempNeedQueryDB = needQueryDB;
        return Observable.just(departNumber)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Long>() {
                    @Override
                    public Long apply(String s) throws Exception {

                        return TextUtils.isEmpty(s) ? 0 : mDepartmentDao.queryUserTimestamp(s);
                    }
                })
                .compose(new Verify<Long>(mPropertiesUtil.getInteger("expire_time", 21600000/*默认 过期时间*/)))
                .concatMap(new Function<Verify.Holder<Long>, ObservableSource<Result<List<OrganizationUser>>>>() {
                    @Override
                    public ObservableSource<Result<List<OrganizationUser>>> apply(Verify.Holder<Long> holder) throws Exception {
                        if (!holder.isEffect() && !TextUtils.isEmpty(finalDepartNumber) && version() != 1) {
                            return mClient.getEmpsByDept(builder.build(), finalDepartNumber, holder.getSource() / 1000)
                                    .compose(new OrgExpiredRetry<Result<List<OrganizationUser>>>(mOrgContext))
                                    .onErrorResumeNext(new OnHttpError(mOrgContext));
                        }
                        return Observable.just(Result.<List<OrganizationUser>>empty());
                    }
                })
                .map(new Function<Result<List<OrganizationUser>>, List<OrganizationUser>>() {
                    @Override
                    public List<OrganizationUser> apply(final Result<List<OrganizationUser>> result) throws Exception {
                        if (result.isSuccess()) {
                            ConnectionSource connectionSource = mUserDao.getDao().getConnectionSource();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    List<OrganizationUser> list = result.getData();
                                    if (list != null && list.size() > 0) {
                                        boolean empty = TextUtils.isEmpty(finalDepartNumber);
                                        for (OrganizationUser organizationUser : list) {
                                            if (empty) {
                                                organizationUser.setCodeDept("separate");
                                            }
                                            // Each saved user is stamped with the current time and
                                            // the header text, as in the other user saves.
                                            organizationUser.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                                            organizationUser.setLastQueryHeader(builder.toString());
                                            hideBeforeUpdateOrInsertUser(organizationUser);
                                            mUserDao.updateOrInsertUser(organizationUser);
                                        }
                                        if (!TextUtils.isEmpty(finalDepartNumber))
                                            mDepartmentDao.updateQueryUserTimestamp(finalDepartNumber, System.currentTimeMillis());
                                    }
                                    return true;
                                }
                            });

                        }
                        // Users are read back by department number, which may be null when the
                        // caller passed none.
                        OrganizationDepart orgDept = new OrganizationDepart();
                        orgDept.setDepartmentNumber(finalDepartNumber);
                        List<OrganizationUser> users = null;
                        if (tempNeedQueryDB) {
                            users = mUserDao.queryDepartmentUsers(orgDept);
                        }
                        if (users == null) {
                            users = new ArrayList<>();
                        }
                        return users;
                    }
                });
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull final OrgRequestHeaderBuilder header, @NonNull final String targetUid, final String appkey) {
        return getUser(header, targetUid, appkey, null);
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull final OrgRequestHeaderBuilder header, @NonNull final String targetUid, final String appkey, final String deptNumber) {
        return Observable.just(targetUid)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, OrganizationNode>() {
                    @Override
                    public OrganizationNode apply(String s) throws Exception {
                        OrganizationUser node = mUserDao.searchUserByUid(targetUid, appkey, deptNumber, header);
                        // A user not found locally becomes an empty OrganizationUser, whose
                        // timestamp feeds Verify.
                        if (node == null) {
                            node = new OrganizationUser();
                        }
                        // When the header's compareLength against the cached node is positive the
                        // timestamp is zeroed, so the request below sends 0 as its since-value.
                        if (header.compareLength(node) > 0)
                            node.setTimestamp(0L);
                        return node;
                    }
                })
                .compose(new Verify<OrganizationNode>(mPropertiesUtil.getInteger("expire_time", 21600000/*默认 过期时间*/)))
                .concatMap(new Function<Verify.Holder<OrganizationNode>, Observable<Result<OrganizationUser>>>() {
                    @Override
                    public Observable<Result<OrganizationUser>> apply(Verify.Holder<OrganizationNode> holder) throws Exception {
                        // getTimestamp() / 1000 turns the stored timestamp into whole seconds for
                        // the request.
                        if (version() != 1 && !holder.isEffect()) {
                            return mClient.getEmp(header.build(), targetUid, deptNumber, holder.getSource().getTimestamp() / 1000)
                                    .compose(new OrgExpiredRetry<Result<OrganizationUser>>(mOrgContext))
                                    .onErrorResumeNext(new OnHttpError(mOrgContext));
                        }
                        return Observable.just(Result.<OrganizationUser>empty());
                    }
                })
                .map(new Function<Result<OrganizationUser>, OrganizationUser>() {
                    @Override
                    public OrganizationUser apply(Result<OrganizationUser> organizationUserResult) throws Exception {
                        // Only a non-null user in the reply is stamped, hide-filtered and saved;
                        // the lookup below runs either way.
                        OrganizationUser organizationUser = organizationUserResult.getData();
                        if (organizationUser != null) {
                            organizationUser.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                            organizationUser.setLastQueryHeader(header.toString());
                            hideBeforeUpdateOrInsertUser(organizationUser);
                            mUserDao.updateOrInsertUser(organizationUser);
                        }
                        organizationUser = mUserDao.searchUserByUid(targetUid, appkey, deptNumber, header);
                        if (organizationUser == null) {
                            organizationUser = new OrganizationUser();
                            organizationUser.setUid(targetUid);
                            MLog.e("can not find user who uid: " + targetUid);
                        }
                        return organizationUser;
                    }

                });
    }

    @Override
    public Observable<List<OrganizationUser>> getUsers(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
        StringBuilder sb = new StringBuilder();
        for (String targetUid : targetUids) {
            sb.append(targetUid).append(",");
        }
        // Drops the trailing comma; skipped for an empty array, where the builder is empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        final OrgRequestHeaderBuilder finalHeader = header;
        final String[] finalTargetUids = targetUids;
        return mClient.getEmps(header.build(), sb.toString())
                .subscribeOn(Schedulers.io())
                .compose(new OrgExpiredRetry<Result<List<OrganizationUser>>>(mOrgContext))
                .onErrorResumeNext(new OnHttpError(mOrgContext))
                .map(new Function<Result<List<OrganizationUser>>, List<OrganizationUser>>() {
                    @Override
                    public List<OrganizationUser> apply(final Result<List<OrganizationUser>> result) throws Exception {
                        if (result.isSuccess()) {
                            ConnectionSource connectionSource = mUserDao.getDao().getConnectionSource();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    List<OrganizationUser> list = result.getData();
                                    if (list != null && list.size() > 0) {
                                        for (OrganizationUser organizationUser : list) {
                                            organizationUser.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                                            organizationUser.setLastQueryHeader(finalHeader.toString());
                                            mUserDao.updateOrInsertUser(organizationUser);
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                        List<OrganizationUser> organizationUsers = mUserDao.searchUserByUid(finalTargetUids);
                        if (organizationUsers == null) {
                            organizationUsers = new ArrayList<>();
                        }
                        return organizationUsers;
                    }
                });
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersNew(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
        StringBuilder sb = new StringBuilder();
        for (String targetUid : targetUids) {
            sb.append(targetUid).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        final OrgRequestHeaderBuilder finalHeader = header;
        final String[] finalTargetUids = targetUids;
        return mClient.getEmpsNew(header.build(), sb.toString())
                .subscribeOn(Schedulers.io())
                .compose(new OrgExpiredRetry<Result<List<OrganizationUser>>>(mOrgContext))
                .onErrorResumeNext(new OnHttpError(mOrgContext))
                .map(new Function<Result<List<OrganizationUser>>, List<OrganizationUser>>() {
                    @Override
                    public List<OrganizationUser> apply(final Result<List<OrganizationUser>> result) throws Exception {
                        if (result.isSuccess()) {
                            ConnectionSource connectionSource = mUserDao.getDao().getConnectionSource();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    List<OrganizationUser> list = result.getData();
                                    if (list != null && list.size() > 0) {
                                        for (OrganizationUser organizationUser : list) {
                                            organizationUser.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                                            organizationUser.setLastQueryHeader(finalHeader.toString());
                                            mUserDao.updateOrInsertUser(organizationUser);
                                        }
                                    }
                                    return true;
                                }
                            });
                        }
                        List<OrganizationUser> organizationUsers = mUserDao.searchUserByUid(finalTargetUids);
                        if (organizationUsers == null) {
                            organizationUsers = new ArrayList<>();
                        }
                        return organizationUsers;
                    }
                });
    }

    @Override
    public Observable<Cursor> getChildrenCursor(@NonNull final OrgRequestHeaderBuilder builder, final OrganizationDepart depart) {
        return Observable.just(depart)
                .observeOn(Schedulers.io())
                .concatMap(new Function<OrganizationDepart, ObservableSource<List<OrganizationDepart>>>() {
                    @Override
                    public ObservableSource<List<OrganizationDepart>> apply(OrganizationDepart organizationDepart) throws Exception {
                        return getDepartments(depart.getDepartmentNumber(), true);
                    }
                })
                .concatMap(new Function<List<OrganizationDepart>, ObservableSource<List<OrganizationUser>>>() {
                    @Override
                    public ObservableSource<List<OrganizationUser>> apply(List<OrganizationDepart> organizationDeparts) throws Exception {
                        return getUsersByDepart(builder, depart.getDepartmentNumber(), true);
                    }
                })
                .map(new Function<List<OrganizationUser>, Cursor>() {
                    @Override
                    public Cursor apply(List<OrganizationUser> organizationUsers) throws Exception {
                        return mDepartmentDao.queryChildrenForIdByCursor(depart);
                    }
                });
    }

    @Override
    public Observable<List<OrganizationNode>> getChildren(@NonNull final OrgRequestHeaderBuilder builder, final OrganizationDepart depart) {
        return getChildrenCursor(builder, depart)
                .map(new Function<Cursor, List<OrganizationNode>>() {
                    @Override
                    public List<OrganizationNode> apply(Cursor cursor) throws Exception {
                        return CursorUtils.parseAsList(cursor);
                    }
                });
    }

    @Override
    public Observable<Cursor> getChildrenDeptCursor(final OrganizationDepart depart) {
        return Observable.just(depart)
                .observeOn(Schedulers.io())
                .concatMap(new Function<OrganizationDepart, ObservableSource<List<OrganizationDepart>>>() {
                    @Override
                    public ObservableSource<List<OrganizationDepart>> apply(OrganizationDepart organizationDepart) throws Exception {
                        return getDepartments(depart.getDepartmentNumber(), true);
                    }
                })
                .map(new Function<List<OrganizationDepart>, Cursor>() {
                    @Override
                    public Cursor apply(List<OrganizationDepart> organizationDeparts) throws Exception {
                        return mDepartmentDao.queryChildrenDepartByCursor(depart);
                    }
                });
    }

    @Override
    public Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart depart) {
        return getChildrenDeptCursor(depart)
                .map(new Function<Cursor, List<OrganizationNode>>() {
                    @Override
                    public List<OrganizationNode> apply(Cursor cursor) throws Exception {
                        return CursorUtils.parseAsList(cursor);
                    }
                });
    }

    @Override
    public Observable<List<OrganizationUser>> searchUser(@NonNull final OrgRequestHeaderBuilder builder, final String keyword, final String priority, final long limit, final long offset) {
        Observable<Result<SearchPage>> observable;
        if (version() != 1) {
            observable = mClient.search(builder.build(), keyword, offset / limit + 1, limit)
                    .subscribeOn(Schedulers.single())
                    .compose(new OrgExpiredRetry<Result<SearchPage>>(mOrgContext))
                    .onErrorResumeNext(new OnHttpError(mOrgContext));
        } else {
            observable = Observable.just(Result.<SearchPage>empty())
                    .subscribeOn(Schedulers.single());
        }
        return observable
                .map(new Function<Result<SearchPage>, List<OrganizationUser>>() {
                    @Override
                    public List<OrganizationUser> apply(Result<SearchPage> result) throws Exception {
                        if (result.isSuccess() && result.getData() != null) {
                            for (OrganizationUser item : result.getData().getList()) {
                                item.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                                item.setLastQueryHeader(builder.toString());
                                hideBeforeUpdateOrInsertUser(item);
                                mUserDao.updateOrInsertUser(item);
                            }
                        }
                        return onlyNet()
                                ? (result.getData() != null && result.getData().getList() != null ? result.getData().getList() : new ArrayList<OrganizationUser>())
                                : mUserDao.queryListByKeyword("%" + keyword + "%", priority, limit, offset);
                    }
                });
    }

    @Override
    public Observable<SearchPage> searchUserCursor(@NonNull final OrgRequestHeaderBuilder builder, final String keyword, final String priority, final long limit, final long offset) {
        Observable<Result<SearchPage>> observable;
        if (version() != 1) {
            observable = mClient.search(builder.build(), keyword, offset / limit + 1, limit)
                    .subscribeOn(Schedulers.single())
                    .compose(new OrgExpiredRetry<Result<SearchPage>>(mOrgContext))
                    .onErrorResumeNext(new OnHttpError(mOrgContext));
        } else {
            observable = Observable.just(Result.<SearchPage>empty()).subscribeOn(Schedulers.single());
        }
        return observable
                .map(new Function<Result<SearchPage>, SearchPage>() {
                    @Override
                    public SearchPage apply(Result<SearchPage> result) throws Exception {
                        SearchPage page = null;
                        if (result.isSuccess()) {
                            page = result.getData();
                            if (page != null) {
                                for (OrganizationUser item : result.getData().getList()) {
                                    item.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                                    item.setLastQueryHeader(builder.toString());
                                    hideBeforeUpdateOrInsertUser(item);
                                    mUserDao.updateOrInsertUser(item);
                                }
                            }
                        }

                        if (page == null) page = new SearchPage();
                        Cursor cursor;
                        if (onlyNet()) {
                            cursor = getCursor(result);
                        } else {
                            cursor = mUserDao.queryByKeyword("%" + keyword + "%", priority);
                        }
                        page.setTotal(cursor != null ? cursor.getCount() : 0);
                        page.setCursor(cursor);
                        return page;
                    }
                });
    }

    /**
     * Builds an in-memory cursor of the server's search results. Each row lists values in the same
     * order as columns, so adding a column needs a value at the same position. visible is stored
     * as 1 or 0 and priority as an empty string; a reply without data or list yields a cursor with
     * the columns and no rows.
     */
    private Cursor getCursor(Result<SearchPage> result) {
        String[] columns = new String[]{
                "appkey",
                "cn",
                "codeDept",
                "companyname",
                "companynumber",
                "contactExtras",
                "departmentname",
                "departmentnameEn",
                "departmentnumber",
                "displayId",
                "employeenumber",
                "empstatus",
                "en",
                "extras",
                "gender",
                "lastQueryHeader",
                "mail",
                "manager",
                "mobile",
                "modifytimestamp",
                "photo",
                "position",
                "positionIdx",
                "positionnameEn",
                "positionname",
                "positiontype",
                "py",
                "rank",
                "remarks",
                "signature",
                "telephonenumber",
                "uid",
                "visible",
                "priority"

        };
        MatrixCursor cursor = new MatrixCursor(columns);
        if (result.getData() == null || result.getData().getList() == null)
            return cursor;
        for (OrganizationUser item : result.getData().getList()) {
            cursor.addRow(new Object[]{
                    item.getAppkey(),
                    item.getCn(),
                    item.getCodeDept(),
                    item.getCompanyname(),
                    item.getCompanynumber(),
                    item.getContactExtras(),
                    item.getDepartmentname(),
                    item.getDepartmentnameEn(),
                    item.getDepartmentnumber(),
                    item.getDisplayId(),
                    item.getEmployeenumber(),
                    item.getEmpstatus(),
                    item.getEn(),
                    item.getExtras(),
                    item.getGender(),
                    item.getLastQueryHeader(),
                    item.getMail(),
                    item.getManager(),
                    item.getMobile(),
                    item.getModifytimestamp(),
                    item.getPhoto(),
                    item.getPosition(),
                    item.getPositionIdx(),
                    item.getPositionNameEn(),
                    item.getPositionname(),
                    item.getPositiontype(),
                    item.getPy(),
                    item.getRank(),
                    item.getRemarks(),
                    item.getSignature(),
                    item.getTelephonenumber(),
                    item.getUid(),
                    item.isVisible() ? 1 : 0,
                    "",
            });
        }
        return cursor;
    }

    /**
     * Applies the hide policy to a user about to be saved. For the signed-in uid: if its code
     * starts with any included department prefix nothing changes, else a uid listed among included
     * users gets codeDept 'separate'. For anyone else: a uid in the hide list or a code starting
     * with a hidden department prefix makes it invisible. visible is never set to true here.
     */
    private void hideBeforeUpdateOrInsertUser(OrganizationUser user) {
        if (TextUtils.equals(user.getUid(), mOrgContext.getUid())) {
            List<String> deptIncludes = getDeptIncludeList();
            String userIncludes = getUserIncludeString();
            for (String s : deptIncludes) {
                if (user.getCode() != null && user.getCode().startsWith(s)) {
                    return;
                }
            }
            // The uid is wrapped as ";uid;" so only a whole uid in the ";"-joined string matches.
            if (userIncludes.contains(TextUtils.concat(";", user.getUid(), ";"))) {
                user.setCodeDept("separate");
            }
        } else {
            List<String> deptHides = getDeptHideList();
            List<String> userHides = getUserHideList();
            for (String uid : userHides) {
                if (TextUtils.equals(uid, user.getUid())) {
                    user.setVisible(false);
                    return;
                }
            }
            if (!TextUtils.isEmpty(user.getCode())) {
                for (String s : deptHides) {
                    if (user.getCode().startsWith(s)) {
                        user.setVisible(false);
                        return;
                    }
                }
            }
        }
    }

    /**
     * A department whose code starts with a hidden prefix is made invisible and gets no root
     * marking. Otherwise the first root-map key that starts its code sets isRoot: '1' only when
     * code and key are equal and the key maps to true. E.g. with {A1: true, A1C: false}, 'A1' gets
     * '1' while 'A1C' and 'A1C5' get '0'. Codes matching no key keep their isRoot.
     */
    private void hideBeforeUpdateOrInsertDept(OrganizationDepart depart) {
        List<String> deptHides = getDeptHideList();
        ArrayMap<String, Boolean> rootList = getRootList();
        if (!TextUtils.isEmpty(depart.getCode()))
            for (String s : deptHides) {
                if (depart.getCode().startsWith(s)) {
                    depart.setVisible(false);
                    return;
                }

            }
        if (rootList != null && !rootList.isEmpty() && !TextUtils.isEmpty(depart.getCode())) {
            for (Map.Entry<String, Boolean> root : rootList.entrySet()) {
                if (depart.getCode().startsWith(root.getKey())) {
                    depart.setIsRoot(depart.getCode().length() == root.getKey().length() && root.getValue() ? "1" : "0");
                    break;
                }
            }
        }
    }

    @Override
    public Observable<List<ContactGroup>> getCustomContacts() {
        return Observable.just(mOrgContext.getUid())
                .observeOn(Schedulers.io())
                .map(new Function<String, Long>() {
                    @Override
                    public Long apply(String s) throws Exception {
                        return (long) 0;
                    }
                })
                .concatMap(new Function<Long, Observable<Result<List<ContactGroup>>>>() {
                    @Override
                    public Observable<Result<List<ContactGroup>>> apply(final Long aLong) throws Exception {
                        if (version() > 1) {
                            return mClient.customContactList(aLong)
                                    .compose(new OrgExpiredRetry<Result<List<ContactGroup>>>(mOrgContext))
                                    .onErrorResumeNext(new OnHttpError(mOrgContext));
                        }
                        return Observable.just(Result.<List<ContactGroup>>empty());
                    }
                })
                .map(new Function<Result<List<ContactGroup>>, List<ContactGroup>>() {
                    @Override
                    public List<ContactGroup> apply(final Result<List<ContactGroup>> result) throws Exception {
                        if (result.isSuccess()) {
                            ConnectionSource connectionSource = mUserDao.getDao().getConnectionSource();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    if (result.getData() != null) {

                                        mContactGroupDao.createOrUpdate(result.getData());
                                    }
                                    return true;
                                }
                            });

                        }

                        List<ContactGroup> contactGroups = mContactGroupDao.queryForAll();

                        // 删除无效的联系人分组
                        if (result.getData() != null && contactGroups != null) {
                            List<ContactGroup> contactGroups1 = result.getData();
                            // Ids from the reply go into a map so each stored group is checked
                            // with one lookup.
                            Map<Integer,ContactGroup> map = new HashMap<>();
                            for (ContactGroup item : contactGroups1) {
                                map.put(item.getId(),item);
                            }
                            for (ContactGroup contactGroup : contactGroups) {
                                int id = contactGroup.getId();
                                if (!map.containsKey(id)) {
                                    mContactGroupDao.delete(id);
                                }
                            }
                        }
                        contactGroups = mContactGroupDao.queryForAll();

                        return contactGroups == null ? new ArrayList<ContactGroup>() : contactGroups;
                    }

                });
    }

    @Override
    public Observable<List<OrganizationUser>> getGroupContactUsers(final int groupId) {
        return Observable.just(groupId)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, Long>() {

                    @Override
                    public Long apply(Integer groupId) throws Exception {
                        if (version() > 1) {
                            ContactGroup group = mContactGroupDao.queryById(groupId);
                            if (group != null) {
                                return group.getQueryTimestamp();
                            }
                        }
                        return (long) 0;
                    }
                })
                .concatMap(new Function<Long, Observable<Result<List<OrganizationUser>>>>() {
                    @Override
                    public Observable<Result<List<OrganizationUser>>> apply(final Long aLong) throws Exception {
                        if (version() > 1) {
                            return mClient.contactUserList(groupId, aLong)
                                    .compose(new OrgExpiredRetry<Result<List<OrganizationUser>>>(mOrgContext))
                                    .onErrorResumeNext(new OnHttpError(mOrgContext));
                        }
                        return Observable.just(Result.<List<OrganizationUser>>empty());
                    }
                })
                .map(new Function<Result<List<OrganizationUser>>, List<OrganizationUser>>() {
                    @Override
                    public List<OrganizationUser> apply(final Result<List<OrganizationUser>> result) throws Exception {
                        if (result.isSuccess()) {
                            ConnectionSource connectionSource = mUserDao.getDao().getConnectionSource();
                            TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    // Mappings are removed on any successful reply, so one without
                                    // data leaves the group with no members.
                                    mContactUserMapDao.delete(groupId);
                                    if (result.getData() != null) {
                                        for (OrganizationUser item : result.getData()) {
                                            item.setModifytimestamp(String.valueOf(System.currentTimeMillis()));
                                            // Contact users record OrgRequestHeaderBuilder.max()
                                            // as lastQueryHeader, where the other saves record the
                                            // caller's builder.
                                            item.setLastQueryHeader(OrgRequestHeaderBuilder.max().toString());
                                            mUserDao.updateOrInsertUser(item);
                                            ContactUserMap map = new ContactUserMap();
                                            map.setGroupId(groupId);
                                            map.setUid(item.getUid());
                                            map.setAppKey(TextUtils.isEmpty(item.getAppkey()) ? mOrgContext.getBaseAppKey() : item.getAppkey());
                                            mContactUserMapDao.createIfNoExist(map);
                                        }
                                        mContactGroupDao.updateQueryUserTimestamp(groupId);
                                    }
                                    return true;
                                }
                            });
                        }


                        List<OrganizationUser> users = mUserDao.queryContactUsers(groupId, mOrgContext.getBaseAppKey());
                        return users == null ? new ArrayList<OrganizationUser>() : users;
                    }
                });

    }


    @Override
    public Observable<Result<Integer>> userCount(final String depts) {
        return Observable.fromCallable(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                Result<Integer> result = Result.<Integer>empty();
                result.setCode(200);
                result.setData((int) mDepartmentDao.getDeptUserCountByDeptNumber(depts));
                return result;
            }
        });


    }


    @Override
    public void redirect() {
        OrgDatabaseHelper.getHelper(mContext).close();
    }

    @Override
    public synchronized void reset() {
        mSyncFlag.set(false);
        mAccessList = null;
        mIncludeUserStr = null;
        mExcludeUserStr = null;
        mIncludeDeptList = null;
        mExcludeDeptList = null;
        mHideDeptList = null;
        mHideUserList = null;
    }

    @Override
    public OrganizationNode getRoot() {
        OrganizationDepart root = new OrganizationDepart();
        root.setDepartmentName(mContext.getString(R.string.group));
        root.setDisplayName(mContext.getString(R.string.group));
        return root;
    }

    @Override
    public List<OrganizationNode> getChildren(OrganizationNode parent) throws SQLException {
        if (parent.getId() != null || !TextUtils.equals(mContext.getString(R.string.group), parent.getName())) {
            return mDepartmentDao.queryChildrenForId(parent);
        }
        return mDepartmentDao.getRoot(parent);
    }

    @Override
    public List<OrganizationNode> getChildrenDepart(OrganizationNode parent) throws SQLException {
        if (parent.getId() != null || !TextUtils.equals(mContext.getString(R.string.group), parent.getName())) {
            return mDepartmentDao.queryChildrenDepart(parent);
        }
        return mDepartmentDao.getRoot(parent);
    }

    @Override
    public Set<String> getParentIds() {
        Set<String> parentIds = new HashSet<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = OrgDatabaseHelper.getHelper(mContext).getReadableDatabase();
            String sql = "SELECT parentId FROM OrganizationDepartTable GROUP BY parentId";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columIndex = cursor.getColumnIndex("parentId");
                do {
                    String parentId = cursor.getString(columIndex);
                    parentIds.add(parentId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return parentIds;
    }

    @Override
    public List<OrganizationNode> getCurUserDeptList(String uid, String appkey) {
        List<OrganizationNode> nodeList = new ArrayList<>();
        try {
            // queryForFirst returns null when no row matches, and the next line then throws into
            // the catch, giving an empty list.
            OrganizationUser mCurOrganizationUser = mUserDao.getDao().queryBuilder().where().eq("uid", uid).and().eq("appkey", appkey).queryForFirst();
            String departmentNumber = mCurOrganizationUser.getDepartmentnumber();
            OrganizationDepart curTeamNode;
            do {
                curTeamNode = mDepartmentDao.getDao().queryBuilder().where().eq("departmentNumber", departmentNumber).and().eq("visible", true).queryForFirst();
                if (curTeamNode == null) {
                    break;
                }

                nodeList.add(0, curTeamNode);
                departmentNumber = curTeamNode.getParentId();
            } while (!"1".equals(curTeamNode.getIsRoot()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nodeList;
    }

    @Override
    public List<OrganizationUser> getUsersByIds(String... uids) {
        List<OrganizationUser> hasList = null;
        try {
            hasList = mUserDao.searchUserByUid(uids);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hasList;
    }


    @Override
    public void showProgressDialog(final FragmentActivity activity) {
        showProgressDialog(activity, false);
    }

    @Override
    public void showProgressDialog(final FragmentActivity activity, boolean cancelable) {
        OrgProgressFragment progressDialog = OrgProgressFragment.newInstance();
        progressDialog.setCancelable(cancelable);
        progressDialog.show(activity.getSupportFragmentManager());
    }

    /**
     * Non-forced runs build the policy lists first and, when the four stored policy strings match
     * them, only rerun accessFilter. Otherwise the department pack downloads, its completion
     * starts the user pack, and that completion installs both; progress events go out at 0, 25,
     * 50, 75 and 99.
     */
    @Override
    public void syncOrganization(final boolean force) {
        // While a sync is running a second call only shows a toast. The flag is cleared through
        // reset(), which accessFilter runs on both paths. A download or install error clears it
        // too.
        if (mSyncFlag.get()) {
            showToast(R.string.syncing);
        } else {
            // Deletes the unpacked folders and zip files of an earlier sync before the flag is
            // set.
            clearDownloadPack();
            mSyncFlag.set(true);
            Observable.just(force)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // With force false the lists are built here so the comparison below
                            // can call toString() on them; with force true they may stay unbuilt,
                            // and the comparison short-circuits on !aBoolean before touching them.
                            if (!aBoolean) {
                                getDeptIncludeList();
                                getUserIncludeString();
                                getDeptExcludeList();
                                getUserExcludeString();
                            }
                        }
                    })
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {

                            String oldDepartIncludeStr = config().getString(DEPART_INCLUDE_STR, null);
                            String oldUserIncludeStr = config().getString(USER_INCLUDE_STR, null);

                            String oldDepartExcludeStr = config().getString(DEPART_EXCLUDE_STR, null);
                            String oldUserExcludeStr = config().getString(USER_EXCLUDE_STR, null);

                            // Lists compare through toString(), e.g. ['A1', 'B2'] is stored as
                            // '[A1, B2]', and the user strings compare as built. On a first run
                            // the stored values are null, which never equals '[]', so a download
                            // happens.
                            boolean samePolicy = !aBoolean && TextUtils.equals(oldDepartIncludeStr, mIncludeDeptList.toString())
                                    && TextUtils.equals(oldUserIncludeStr, mIncludeUserStr)
                                    && TextUtils.equals(oldDepartExcludeStr, mExcludeDeptList.toString())
                                    && TextUtils.equals(oldUserExcludeStr, mExcludeUserStr);

                            if (!samePolicy) {
                                EventBus.getDefault().post(new SyncOrganizationEvent(0, mContext.getString(R.string.mc_org_download_dept)));
                                setUpMapDept(
                                        new MideaFileDownloadListener() {
                                            @Override
                                            protected void started(BaseDownloadTask task) {
                                                EventBus.getDefault().post(new SyncOrganizationEvent(25, mContext.getString(R.string.mc_org_download_dept)));
                                            }

                                            @Override
                                            public void error(BaseDownloadTask task, Throwable e) {
                                                mSyncFlag.set(false);
                                                showToast(R.string.mc_org_download_dept_fail);
                                                EventBus.getDefault().post(new HideSyncLoadingEvent());
                                                MLog.e(e);
                                            }

                                            @Override
                                            protected void completed(BaseDownloadTask task) {
                                                super.completed(task);
                                                setUpMapUser(
                                                        new MideaFileDownloadListener() {
                                                            @Override
                                                            protected void started(BaseDownloadTask task) {
                                                                EventBus.getDefault().post(new SyncOrganizationEvent(50, mContext.getString(R.string.mc_org_download_user)));
                                                            }

                                                            @Override
                                                            public void error(BaseDownloadTask task, Throwable e) {
                                                                mSyncFlag.set(false);
                                                                showToast(R.string.mc_org_download_user_fail);
                                                                EventBus.getDefault().post(new HideSyncLoadingEvent());
                                                                MLog.e(e);
                                                            }

                                                            @Override
                                                            protected void completed(BaseDownloadTask task) {
                                                                super.completed(task);
                                                                // With setSyncCallback(true) in downloadPack this
                                                                // runs on the downloader's own thread, so the long
                                                                // install stays off the main thread.
                                                                unzipAndInstall();
                                                            }
                                                        });
                                            }
                                        });
                            } else {
                                // Same policy: no download, only the filter reapplied in a
                                // transaction, which saves the policy strings again but not the
                                // sync day.
                                EventBus.getDefault().post(new SyncOrganizationEvent(99, mContext.getString(R.string.mc_org_unzip_user)));
                                final ConnectionSource connectionSource = mDepartmentDao.getDao().getConnectionSource();

                                boolean result = TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {

                                        return accessFilter(false);
                                    }
                                });
                                EventBus.getDefault().post(new HideSyncLoadingEvent());
                                if (result) {
                                    showToast(R.string.mc_org_sync_success);
                                } else {
                                    showToast(R.string.mc_org_sync_fail);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            EventBus.getDefault().post(new HideSyncLoadingEvent());
                            MLog.e(throwable);
                        }
                    });
        }
    }

    /**
     * Callable from any thread: the empty Observable completes on the main thread, and
     * doOnTerminate shows the toast there with the application context.
     */
    private void showToast(@StringRes final int msgRes) {
        Observable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() throws Exception {
                        Toast.makeText(CommonApplication.getAppContext(), msgRes, Toast.LENGTH_SHORT).show();
                    }
                })
                .subscribe();
    }

    @Override
    public SharedPreferences config() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getConfigContactAccess() {
        return config().getString(USER_CONTACT_ACCESS, null);
    }

    @Override
    public boolean orgHasNew() {
        String lastSyncTime = config().getString(ORG_SYNC_DAY, null);
        String nowSynTime = TimeUtil.formatMessageTime(System.currentTimeMillis(), "yyyyMMdd");
        return !TextUtils.equals(lastSyncTime, nowSynTime);
    }

    /**
     * User and department packs download to fixed files under getPackPath(), 'empsIncr' and
     * 'orgsIncr', which unzipAndInstall later reads.
     */
    private void setUpMapUser(MideaFileDownloadListener listener) {
        downloadPack(userDownloadUrl, getUserPackPath(), listener);
    }

    private void setUpMapDept(MideaFileDownloadListener listener) {
        downloadPack(deptDownloadUrl, getDeptPackPath(), listener);
    }

    /**
     * Sets the appKey query parameter, checks a pack already on disk against the server's MD5,
     * records the pre-download time and starts the task with the access token header and progress
     * callbacks off. Any exception, from URL parsing or the MD5 request, goes to listener.error
     * with a null task, which in syncOrganization clears the flag and shows a failure toast.
     */
    @WorkerThread
    private void downloadPack(String downloadUrl, String packPath, MideaFileDownloadListener listener) {
        try {
            URLParser urlParser = new URLParser(downloadUrl);
            urlParser.updateParams("appKey", mOrgContext.getBaseAppKey());

            String url = urlParser.toStringWithOutEncode();

            checkFile(url, packPath);
            config().edit().putLong(SYS_LAST_ORG_PRE_DOWNLOAD_TIME
                    , System.currentTimeMillis()).apply();

            MideaFileDownloader.getInstance().newTask(url, packPath, listener)
                    .addHeader("accessToken", mOrgContext.getAccessToken())
                    .setSyncCallback(true)
                    .setCallbackProgressIgnored()
                    .start();
        } catch (Exception e) {
            listener.error(null, e);
        }
    }

    /**
     * Acts only when the pack file exists. A blocking GET through OrgInterceptor fetches the
     * headers, and the file is deleted when its MD5 differs, case-insensitively, from Content-MD5;
     * an absent header compares as unequal and also deletes it. An unsuccessful response leaves
     * the file in place.
     */
    private void checkFile(final String url, final String downloadDir) throws IOException {
        File file = new File(downloadDir);
        if (file.exists()) {
            OkHttpClient client = MideaFileDownloader.getDefaultOkHttpClientBuilder()
                    .addInterceptor(new OrgInterceptor(mOrgContext))
                    .build();
            Request req = new Request.Builder().url(url).build();
            Response executed = client.newCall(req).execute();
            if (executed.isSuccessful()) {
                String md5 = executed.headers().get(CONTENT_MD5);
                String md51 = AlgorithmUtil.MD5.getMd5(file);
                if (!md51.equalsIgnoreCase(md5)) {
                    file.delete();
                }
            }
            executed.close();
        }
    }

    /**
     * Installs both packs in one ORMLite transaction, so an exception rolls back the table writes:
     * departments are unzipped into 'MideaDept' and loaded, then users into 'MideaUser'. After
     * both, the last update time takes the pre-download time, Long.MIN_VALUE if none was recorded,
     * and accessFilter(true) applies the policy and saves today's sync day. The catch clears the
     * flag, shows a toast, hides loading and reports the error.
     */
    private void unzipAndInstall() {
        try {
            final ConnectionSource connectionSource = mDepartmentDao.getDao().getConnectionSource();
            boolean result = TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // 解压orgs
                    EventBus.getDefault().post(new SyncOrganizationEvent(75, mContext.getString(R.string.mc_org_unzip_dept)));

                    String unZipFileName = getPackPath() + File.separator + "MideaDept";
                    ZipUtils.unZipFile(getDeptPackPath(), unZipFileName);
                    File desDir = new File(unZipFileName);
                    // File.listFiles() guarantees no order, so the files of one pack are applied
                    // in no fixed sequence.
                    File[] files = desDir.listFiles();
                    setupDept(files);
                    // 解压users

                    EventBus.getDefault().post(new SyncOrganizationEvent(99, mContext.getString(R.string.mc_org_unzip_user)));
                    unZipFileName = getPackPath() + File.separator + "MideaUser";
                    ZipUtils.unZipFile(getUserPackPath(), unZipFileName);

                    desDir = new File(unZipFileName);
                    files = desDir.listFiles();
                    setupUser(files);

                    config().edit().putLong(SYS_LAST_ORG_UPDATE_TIME
                            , config().getLong(SYS_LAST_ORG_PRE_DOWNLOAD_TIME, Long.MIN_VALUE)).apply();
                    accessFilter(true);
                    return true;
                }
            });


            EventBus.getDefault().post(new HideSyncLoadingEvent());
            if (result) {

                showToast(R.string.mc_org_sync_success);
            } else {
                showToast(R.string.mc_org_sync_fail);
            }
        } catch (Exception e) {
            mSyncFlag.set(false);
            showToast(R.string.mc_org_unzip_dept_fail);
            EventBus.getDefault().post(new HideSyncLoadingEvent());
            if (mOrgContext != null) {
                mOrgContext.reportException(e);
            }
        }

    }

    /**
     * Reads length-delimited protobuf users file by file in batches of 5000, logging each batch
     * size; a pack of exactly one file empties the user table first. Files whose lower-cased name
     * contains 'invalid' delete each listed uid in its department. Other files insert by policy:
     * included uids with flag true; the signed-in uid with false when no include prefix exists or
     * its codeDept matches one, else true; anyone not excluded with false, when no prefix exists
     * or a non-empty codeDept matches one.
     */
    private void setupUser(@NonNull File[] files) throws Exception {
        FileInputStream inputStream = null;
        try {
            String mOrgUid = mOrgContext.getUid();
            PbOrganizationUser.User user = null;
            if (files.length == 1) {
                mUserDao.deleteAll();
            }
            String s = getUserIncludeString();
            String userExcludeString = getUserExcludeString();
            List<String> departIncludeList = getDeptIncludeList();
            long lineNum = 0;
            final int SET_COUNT = 5000;
            for (File file : files) {
                inputStream = new FileInputStream(file);
                while (true) {
                    lineNum = 0;
                    for (int i = 0; i < SET_COUNT; i++, lineNum++) {
                        // parseDelimitedFrom returns null at end of stream, which ends the batch
                        // and, through the check after the log, the file.
                        user = PbOrganizationUser.User.parseDelimitedFrom(inputStream);
                        if (user == null) {
                            break;
                        }
                        // Entries without a uid are skipped but still counted in lineNum.
                        if (TextUtils.isEmpty(user.getUid())) {
                            continue;
                        }
                        long id = Long.MIN_VALUE;
                        if (file.getName().toLowerCase().contains("invalid")) {
                            mUserDao.deleteUser(user.getUid(), user.getDepartmentnumber());
                        } else {
                            // Wrapping as ';uid;' matches whole entries, e.g. ';u1;' is found in
                            // ';u1;u2;' while ';u;' is not.
                            CharSequence chars = TextUtils.concat(";", user.getUid(), ";");
                            if (s.contains(chars)) {
                                mUserDao.insertUser(user, true);
                            } else if (user.getUid().equalsIgnoreCase(mOrgUid)) {
                                if (departIncludeList.isEmpty()) {
                                    id = mUserDao.insertUser(user, false);
                                } else {
                                    for (int j = 0; j < departIncludeList.size(); j++) {
                                        if (user.getCodeDept().startsWith(departIncludeList.get(j))) {
                                            id = mUserDao.insertUser(user, false);
                                            break;
                                        }
                                    }
                                }
                                // id stays Long.MIN_VALUE when no include prefix matched, so the
                                // signed-in user is still stored, with flag true.
                                if (id == Long.MIN_VALUE) {
                                    mUserDao.insertUser(user, true);
                                }
                            } else if (TextUtils.isEmpty(userExcludeString) || !userExcludeString.contains(chars)) {
                                if (departIncludeList.isEmpty()) {
                                    mUserDao.insertUser(user, false);
                                } else if (!TextUtils.isEmpty(user.getCodeDept())) {
                                    for (int j = 0; j < departIncludeList.size(); j++) {
                                        if (user.getCodeDept().startsWith(departIncludeList.get(j))) {
                                            mUserDao.insertUser(user, false);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    MLog.i("orgInstall#on " + Thread.currentThread().getName() + ",file:" + file.getName() + ",size=" + lineNum);
                    if (user == null) {
                        break;
                    }
                }
                // Each stream is closed after its file; the finally closes the last one again, or
                // the one open when an exception hit.
                inputStream.close();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Same batch reading as setupUser, for departments. With a non-empty root map a department is
     * inserted only when its non-empty code starts with a map key, passing true only when code and
     * key are equal and the key maps to true; departments matching no key are not inserted. With
     * no include prefixes every department is inserted with a null flag.
     */
    private void setupDept(@NonNull File[] files) throws Exception {
        FileInputStream inputStream = null;
        try {
            PbOrganizationDept.Dept dept = null;
            if (files.length == 1) {
                //全量，删除掉数据
                mDepartmentDao.deleteAll();
            }

            ArrayMap<String, Boolean> rootList = getRootList();
            long lineNum = 0;
            final int SET_COUNT = 5000;
            for (File file : files) {
                inputStream = new FileInputStream(file);
                while (true) {
                    lineNum = 0;
                    for (int i = 0; i < SET_COUNT; i++, lineNum++) {
                        dept = PbOrganizationDept.Dept.parseDelimitedFrom(inputStream);
                        if (dept == null) break;
                        // Departments listed in an 'invalid' file are deleted by department
                        // number.
                        if (file.getName().toLowerCase().contains("invalid")) {
                            mDepartmentDao.deleteDepartment(dept.getDepartmentNumber());
                        } else {
                            if (rootList != null && !rootList.isEmpty()) {
                                if (!TextUtils.isEmpty(dept.getCode())) {
                                    for (Map.Entry<String, Boolean> root : rootList.entrySet()) {
                                        if (dept.getCode().startsWith(root.getKey())) {
                                            mDepartmentDao.insertDepartment(dept, dept.getCode().length() == root.getKey().length() && root.getValue());
                                            break;
                                        }
                                    }
                                }
                            } else {
                                mDepartmentDao.insertDepartment(dept, null);
                            }

                        }
                    }
                    MLog.i("orgInstall#on " + Thread.currentThread().getName() + ",file:" + file.getName() + ",size=" + lineNum);
                    if (dept == null) {
                        break;
                    }
                }
                inputStream.close();
            }

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

    }

    /**
     * Parses the access JSON once and sorts it by ContactAccess's own ordering; null JSON gives an
     * empty list. The result is kept until reset().
     */
    private synchronized List<ContactAccess> getContactAccessList() {
        if (mAccessList == null) {
            Type type = new TypeToken<ArrayList<ContactAccess>>() {
            }.getType();
            mAccessList = new Gson().fromJson(mOrgContext.getContactAccessList(), type);
            if (mAccessList == null) {
                mAccessList = new ArrayList<>();
            } else {
                Collections.sort(mAccessList);
            }
        }
        return mAccessList;
    }

    /**
     * Orders shorter strings first and equal lengths case-insensitively, e.g. ['B2', 'A1C', 'a1']
     * becomes ['a1', 'B2', 'A1C']. getRootList relies on this, since a prefix always precedes the
     * longer codes it starts.
     */
    private void lengthSort(List<String> list) {
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.length() == o2.length() ? o1.compareToIgnoreCase(o2) : o1.length() - o2.length();
            }
        });
    }

    /**
     * Maps each include prefix to whether it is a top root; a single prefix maps to true. With
     * several, a prefix that starts a later, longer one is marked true unless already false, and
     * the longer one false; a prefix starting none is true unless an earlier prefix marked it
     * false. E.g. sorted ['A1', 'B2', 'A1C'] gives {A1: true, B2: true, A1C: false}. Returns null
     * when there is no include prefix.
     */
    private ArrayMap<String, Boolean> getRootList() {
        List<String> departIncludeList = getDeptIncludeList();
        ArrayMap<String, Boolean> rootList = null;
        if (departIncludeList != null && !departIncludeList.isEmpty()) {
            rootList = new ArrayMap<>(departIncludeList.size());
            if (departIncludeList.size() == 1) {
                rootList.put(departIncludeList.get(0), true);
            } else {
                final int end = departIncludeList.size();
                for (int i = 0; i < end; i++) {
                    boolean s = false;
                    for (int j = end - 1; j > i; j--) {
                        String curr = departIncludeList.get(i);
                        String next = departIncludeList.get(j);
                        if (next.startsWith(curr)) {
                            s = true;
                            if (!rootList.containsKey(curr)) {
                                rootList.put(curr, true);
                            }
                            rootList.put(next, false);
                        }
                    }
                    if (!s) {
                        String currKey = departIncludeList.get(i);
                        rootList.put(currKey, !rootList.containsKey(currKey));
                    }
                }
            }
        }
        return rootList;
    }

    /**
     * Distinct non-empty dept codes from CONTACT_DEPART_INCLUDE entries, sorted by lengthSort and
     * built once until reset().
     */
    private synchronized List<String> getDeptIncludeList() {
        if (mIncludeDeptList == null) {
            mIncludeDeptList = new ArrayList<>();
            for (ContactAccess item : getContactAccessList()) {
                if (TextUtils.equals(CONTACT_DEPART_INCLUDE, item.getCode())) {
                    if (!TextUtils.isEmpty(item.getDeptCode()) && !mIncludeDeptList.contains(item.getDeptCode())) {
                        mIncludeDeptList.add(item.getDeptCode());
                    }
                }
            }
            lengthSort(mIncludeDeptList);
        }
        return mIncludeDeptList;
    }

    /**
     * Same as the include list, for CONTACT_DEPART_EXCLUDE entries.
     */
    private synchronized List<String> getDeptExcludeList() {
        if (mExcludeDeptList == null) {
            mExcludeDeptList = new ArrayList<>();
            for (ContactAccess item : getContactAccessList()) {
                if (TextUtils.equals(CONTACT_DEPART_EXCLUDE, item.getCode())) {
                    if (!TextUtils.isEmpty(item.getDeptCode()) && !mExcludeDeptList.contains(item.getDeptCode())) {
                        mExcludeDeptList.add(item.getDeptCode());
                    }
                }
            }
            lengthSort(mExcludeDeptList);
        }
        return mExcludeDeptList;
    }

    /**
     * Distinct hide prefixes kept in access-list order; unlike the include and exclude lists they
     * are not length-sorted.
     */
    private synchronized List<String> getDeptHideList() {
        if (mHideDeptList == null) {
            mHideDeptList = new ArrayList<>();
            for (ContactAccess item : getContactAccessList()) {
                if (TextUtils.equals(CONTACT_DEPART_HIDE, item.getCode())) {
                    if (!TextUtils.isEmpty(item.getDeptCode()) && !mHideDeptList.contains(item.getDeptCode())) {
                        mHideDeptList.add(item.getDeptCode());
                    }
                }
            }
        }
        return mHideDeptList;
    }

    /**
     * Uids from CONTACT_USER_HIDE values; empty values are skipped, duplicates are kept.
     */
    private synchronized List<String> getUserHideList() {
        if (mHideUserList == null) {
            mHideUserList = new ArrayList<>();
            for (ContactAccess item : getContactAccessList()) {
                if (TextUtils.equals(CONTACT_USER_HIDE, item.getCode())) {
                    if (!TextUtils.isEmpty(item.getValue())) {
                        mHideUserList.add(item.getValue());
                    }
                }
            }
        }
        return mHideUserList;
    }

    /**
     * Always starts with ';' and closes each uid with ';', e.g. values u1 and u2 give ';u1;u2;'
     * and no entries give ';'.
     */
    private synchronized String getUserIncludeString() {
        if (mIncludeUserStr == null) {
            StringBuilder sb = new StringBuilder(";");
            for (ContactAccess item : getContactAccessList()) {
                if (TextUtils.equals(CONTACT_USER_INCLUDE, item.getCode())) {
                    sb.append(item.getValue()).append(";");
                }
            }
            mIncludeUserStr = sb.toString();
        }
        return mIncludeUserStr;
    }

    /**
     * Empty when the access list is empty; otherwise starts with ';' even with no exclude entry,
     * giving ';', which contains no ';uid;'.
     */
    private synchronized String getUserExcludeString() {
        if (mExcludeUserStr == null) {
            StringBuilder sb = new StringBuilder();
            List<ContactAccess> accessList = getContactAccessList();
            if (accessList.size() > 0) {
                sb.append(";");
            }
            for (ContactAccess item : accessList) {
                if (TextUtils.equals(CONTACT_USER_EXCLUDE, item.getCode())) {
                    sb.append(item.getValue()).append(";");
                }
            }
            mExcludeUserStr = sb.toString();
        }
        return mExcludeUserStr;
    }

    /**
     * 联系人访问策略
     */
    @Override
    @WorkerThread
    public boolean accessFilter() throws SQLException {
        // Runs the filter in one ORMLite transaction on the department connection source, so
        // deletes and visibility updates commit or roll back together. This path does not write
        // the sync day.
        final ConnectionSource connectionSource = mDepartmentDao.getDao().getConnectionSource();
        boolean result = TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return accessFilter(false);
            }
        });
        return result;
    }

    /**
     * 联系人访问策略
     */
    private boolean accessFilter(boolean saveSyncDay) throws SQLException {
        // Dropping the cached policy first makes every list below come from the current
        // mOrgContext JSON. The steps run in order: excluded branches are deleted, every row is
        // made visible, then hidden ones are set invisible, so a department no longer hidden
        // becomes visible again.
        reset();
        List<String> deptExcludeList = getDeptExcludeList();
        handleExclude(deptExcludeList);
        setAllVisible();
        List<String> deptHideList = getDeptHideList();
        List<String> userHideList = getUserHideList();
        handlerContactHide(deptHideList, userHideList);
        // The applied JSON and the four policy strings are saved for the next non-forced
        // syncOrganization to compare; saveSyncDay adds today's yyyyMMdd for orgHasNew. Returns
        // true whenever nothing throws.
        String contactAccessList = mOrgContext.getContactAccessList();
        SharedPreferences.Editor edit = config().edit()
                .putString(USER_CONTACT_ACCESS, contactAccessList)
                .putString(DEPART_INCLUDE_STR, getDeptIncludeList().toString())
                .putString(USER_INCLUDE_STR, getUserIncludeString())
                .putString(DEPART_EXCLUDE_STR, getDeptExcludeList().toString())
                .putString(USER_EXCLUDE_STR, getUserExcludeString());

        if (saveSyncDay)
            edit.putString(ORG_SYNC_DAY, TimeUtil.formatMessageTime(System.currentTimeMillis(), "yyyyMMdd"));
        edit.apply();
        return true;
    }

    /**
     * Deletes departments whose code and users whose codeDept start with an excluded prefix, ten
     * prefixes per statement as an OR of LIKE 'prefix%'. E.g. 23 prefixes run as batches 0-9,
     * 10-19 and 20-22. Each where() call on an ORMLite builder starts a new clause, so one batch's
     * terms do not carry into the next.
     */
    private void handleExclude(List<String> deptExcludeList) throws SQLException {
        if (!deptExcludeList.isEmpty()) {
            DeleteBuilder<OrganizationDepart, String> deptDeleteBuilder = mDepartmentDao.getDao().deleteBuilder();
            DeleteBuilder<OrganizationUser, String> userDeleteBuilder = mUserDao.getDao().deleteBuilder();
            final int total = deptExcludeList.size();
            final int COUNT = 10;
            for (int i = 0; i < total; i += COUNT) {
                Where<OrganizationDepart, String> deptWhere = deptDeleteBuilder.where();
                Where<OrganizationUser, String> userWhere = userDeleteBuilder.where();
                int end = Math.min(total, i + COUNT);
                for (int j = i; j < end; j++) {
                    deptWhere.like("code", deptExcludeList.get(j) + "%");
                    userWhere.like("codeDept", deptExcludeList.get(j) + "%");
                    // or() goes only between terms, never after the last one.
                    if (j < end - 1) {
                        deptWhere.or();
                        userWhere.or();
                    }
                }
                deptDeleteBuilder.delete();
                userDeleteBuilder.delete();
            }
        }
    }

    /**
     * Marks every department and user visible, clearing earlier hide marks before
     * handlerContactHide reapplies the current ones.
     */
    private void setAllVisible() throws SQLException {
        UpdateBuilder<OrganizationDepart, String> deptUpdateBuilder = mDepartmentDao.getDao().updateBuilder();
        deptUpdateBuilder.updateColumnValue("visible", true);
        deptUpdateBuilder.update();

        UpdateBuilder<OrganizationUser, String> userUpdateBuilder = mUserDao.getDao().updateBuilder();
        userUpdateBuilder.updateColumnValue("visible", true);
        userUpdateBuilder.update();
    }

    /**
     * Hidden prefixes make matching departments (by code) and users (by codeDept) invisible with
     * one OR clause each; users listed by uid are hidden next; last, the signed-in uid is set
     * visible, so the account stays visible even inside a hidden department.
     */
    private void handlerContactHide(List<String> deptHideList, List<String> userHideList) throws SQLException {
        UpdateBuilder<OrganizationDepart, String> deptUpdateBuilder = mDepartmentDao.getDao().updateBuilder();
        Where<OrganizationDepart, String> deptWhere = deptUpdateBuilder.where();
        UpdateBuilder<OrganizationUser, String> userUpdateBuilder = mUserDao.getDao().updateBuilder();
        Where<OrganizationUser, String> userWhere = userUpdateBuilder.where();

        if (!deptHideList.isEmpty()) {
            for (int i = 0; i < deptHideList.size(); i++) {
                deptWhere.like("code", deptHideList.get(i) + "%");
                userWhere.like("codeDept", deptHideList.get(i) + "%");
                if (i < deptHideList.size() - 1) {
                    deptWhere.or();
                    userWhere.or();
                }
            }
            deptUpdateBuilder.updateColumnValue("visible", false);
            userUpdateBuilder.updateColumnValue("visible", false);
            deptUpdateBuilder.update();
            userUpdateBuilder.update();
        }
        if (!userHideList.isEmpty()) {
            userUpdateBuilder = mUserDao.getDao().updateBuilder();
            userUpdateBuilder.where().in("uid", userHideList.toArray(new Object[]{}));
            userUpdateBuilder.updateColumnValue("visible", false);
            userUpdateBuilder.update();
        }

        userUpdateBuilder = mUserDao.getDao().updateBuilder();
        userUpdateBuilder.where().eq("uid", mOrgContext.getUid());
        userUpdateBuilder.updateColumnValue("visible", true);
        userUpdateBuilder.update();


    }

    @Override
    public void unzipLocalOrgPackage() {
        final String fileName = "org.zip";

        Observable.just(fileName)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        String localAssetFilePath = getPackPath() + File.separator + s;
                        File file = new File(localAssetFilePath);
                        if (file.exists() ||
                                (!file.exists() && FileCopeTool.copyAssetsFile(mContext, s, localAssetFilePath))) {
                            try {
                                ZipUtils.unZipFile(localAssetFilePath, getPackPath());
                            } catch (Exception e) {
                                showToast(R.string.tips_initialize_fail);
                                MLog.e(e);
                            }
                        }
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        syncOrganization(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

    }

    @Override
    public Observable<Result<List<ContactGroup>>> getListContactsGroup() {

        Observable<Result<List<ContactGroup>>> result = getCustomContacts()
                .subscribeOn(Schedulers.io())
                .concatMap(new Function<List<ContactGroup>, ObservableSource<List<ContactGroup>>>() {
                    @Override
                    public ObservableSource<List<ContactGroup>> apply(List<ContactGroup> contactGroups) throws Exception {
                        List<Observable<ContactGroup>> observables = new ArrayList<>(contactGroups.size());
                        for (ContactGroup item : contactGroups) {
                            observables.add(toContactGroupObservable(item));
                        }
                        if (observables.isEmpty()) {
                            List<ContactGroup> value = new ArrayList<>();
                            return Observable.just(value);
                        }
                        return Observable.zip(observables, new Function<Object[], List<ContactGroup>>() {
                            @Override
                            public List<ContactGroup> apply(Object[] objects) throws Exception {
                                List<ContactGroup> groups = new ArrayList<>(objects.length);
                                for (Object item : objects) {
                                    groups.add((ContactGroup) item);
                                }
                                return groups;
                            }
                        });
                    }
                })
                .map(new Function<List<ContactGroup>, Result<List<ContactGroup>>>() {
                    @Override
                    public Result<List<ContactGroup>> apply(List<ContactGroup> list) throws Exception {
                        Result<List<ContactGroup>> result = Result.empty();
                        result.setData(list);
                        result.setCode(200);
                        return result;
                    }
                });

        // In version 1 getCustomContacts and getGroupContactUsers make no requests, so the
        // fallback serves stored groups and members only.
        if (version() == 1) {
            // fall back to the custom contacts stream when the request fails
            final Observable<Result<List<ContactGroup>>> customContactsObservable = result;
            // Any non-success reply, or one without data, falls back to customContactsObservable.
            result = mClient.getListContactsGroupByUid()
                    .compose(new OrgExpiredRetry<Result<List<ContactGroup>>>(mOrgContext))
                    .onErrorResumeNext(new OnHttpError(mOrgContext))
                    .subscribeOn(Schedulers.io())
                    .concatMap(new Function<Result<List<ContactGroup>>, ObservableSource<Result<List<ContactGroup>>>>() {
                        @Override
                        public ObservableSource<Result<List<ContactGroup>>> apply(final Result<List<ContactGroup>> result) throws Exception {
                            if (result.isSuccess() && result.getData() != null) {
                                ConnectionSource connectionSource = mUserDao.getDao().getConnectionSource();
                                TransactionManager.callInTransaction(connectionSource, new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() throws Exception {
                                        List<ContactGroup> groups = result.getData();
                                        // Each group is saved; a mapping whose user is stored
                                        // takes the base app key, is created if absent and carries
                                        // the user, while mappings without a stored user are
                                        // dropped from the emitted group.
                                        for (ContactGroup group : groups) {
                                            mContactGroupDao.createOrUpdate(group);
                                            List<ContactUserMap> items = group.getContactUserMaps();
                                            if (items == null) {
                                                continue;
                                            }
                                            Iterator<ContactUserMap> iterator = items.iterator();
                                            while (iterator.hasNext()) {
                                                ContactUserMap item = iterator.next();
                                                OrganizationUser orgUser = mUserDao.searchUserByUid(
                                                        item.getUid(), item.getAppKey());
                                                if (orgUser != null) {
                                                    item.setAppKey(mOrgContext.getBaseAppKey());//update appKey
                                                    mContactUserMapDao.createIfNoExist(item);
                                                    // The user's memo on him is kept on his row,
                                                    // which the card reads too.
                                                    orgUser.setRemarks(item.getRemarks());
                                                    mUserDao.getDao().update(orgUser);
                                                    item.setUser(orgUser);
                                                } else {
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                });

                                return Observable.just(result);
                            }
                            return customContactsObservable;
                        }
                    });
        }

        return result;
    }

    @Override
    public Observable<Result> updateRemarks(String uid, String appKey, String fUid, String remarks) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appKey", appKey);
        params.put("fUid", fUid);
        params.put("memo", remarks);

        return mClient.updateRemarks(params);
    }

    /**
     * Turns each of the group's users into a ContactUserMap tied to the group, sets that list on
     * the passed group and emits the same object.
     */
    private Observable<ContactGroup> toContactGroupObservable(final ContactGroup item) {
        return getGroupContactUsers(item.getId())
                .map(new Function<List<OrganizationUser>, ContactGroup>() {
                    @Override
                    public ContactGroup apply(List<OrganizationUser> organizationUsers) throws Exception {
                        List<ContactUserMap> items = new ArrayList<>(organizationUsers.size());
                        for (OrganizationUser item2 : organizationUsers) {
                            ContactUserMap map = new ContactUserMap();
                            map.setUid(item2.getUid());
                            map.setAppKey(item2.getAppkey());
                            map.setGroupId(item.getId());
                            map.setUser(item2);
                            items.add(map);
                        }
                        item.setContactUserMaps(items);
                        return item;
                    }
                });
    }

    /**
     * Prefers the app's external files dir when storage is mounted, else internal files; a null
     * external dir or an exception falls back to internal files. The result is cached in the
     * static path.
     */
    private String getPackPath() {
        if (!TextUtils.isEmpty(path)) return path;
        File cacheDirectory = null;
        boolean sdCardPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        try {
            if (sdCardPresent) {
                cacheDirectory = mContext.getExternalFilesDir(null);
                if (cacheDirectory == null) {
                    cacheDirectory = mContext.getFilesDir();
                }

            } else {
                cacheDirectory = mContext.getFilesDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cacheDirectory != null) {
                path = cacheDirectory.getPath();
            } else {
                path = mContext.getFilesDir().getPath();
            }
        }
        return path;
    }

    private String getDeptPackPath() {
        return getPackPath() + "/orgsIncr";
    }

    private String getUserPackPath() {
        return getPackPath() + "/empsIncr";
    }

    /**
     * Removes the unpacked 'MideaUser' and 'MideaDept' folders and the matching zip names before a
     * new sync.
     */
    private void clearDownloadPack() {
        String path = getPackPath();
        String[] strings = new String[]{
                path + "/MideaUser",
                path + "/mideaUser.zip",
                path + "/MideaDept",
                path + "/mideaDept.zip"
        };
        for (String s : strings) {
            FileUtil.deleteFile(s);
        }
    }

    /**
     * Photos are cached in 'OrgHeadImageCacheDisk' under the external cache when storage is
     * mounted, else the internal cache; the folder is created when absent.
     */
    @Override
    @NonNull
    public File getHeadImageCacheFolder() {
        File cacheDirectory;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDirectory = mContext.getExternalCacheDir();
        } else {
            cacheDirectory = mContext.getCacheDir();
        }
        File cacheFolder = new File(cacheDirectory, "OrgHeadImageCacheDisk");

        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        return cacheFolder;
    }

    /**
     * Read from OrgSDK on every call; the values 1 and 2 switch between network and local paths
     * throughout this class.
     */
    @Override
    public int version() {
        return OrgSDK.getOrgVersion();
    }

    /**
     * The org_only_net resource flag makes search results come straight from the server instead of
     * the local table.
     */
    private boolean onlyNet() {
        return mContext.getResources().getBoolean(R.bool.org_only_net);
    }


    /**
     * Looks for the cached photo under the uid and, when absent, under '_' + uid; if neither
     * exists the uid file is returned anyway, so callers test exists().
     */
    private File getIdFile(String uid) {
        File file = new File(getHeadImageCacheFolder(), uid);
        if (!file.exists()) {//判断旧的缓存
            File tmpFile = new File(getHeadImageCacheFolder(), "_" + uid);
            if (tmpFile.exists()) {
                file = tmpFile;
            }
        }
        return file;
    }

    /**
     * A cached file is loaded with a signature of uid plus modification time, so rewriting the
     * file changes the key; Glide's disk cache is off. Without a file the user model itself is
     * loaded with the memory cache skipped, resolved by whatever loader Glide has registered for
     * it.
     */
    @NonNull
    RequestBuilder<Drawable> renderProfilePhoto(@NonNull ImageView viewHolder, @NonNull OrganizationUser item) {
        File file = getIdFile(item.getUid());

        return file.exists() ?
                Glide.with(viewHolder.getContext())
                        .load(file)
                        .apply(new RequestOptions()
                                .signature(new ObjectKey(item.getUid() + file.lastModified()))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                        )
                :
                Glide.with(viewHolder.getContext())
                        .load(item)
                        .apply(new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                        )
                ;
    }

    /**
     * Same as renderProfilePhoto, keyed by multiOrgUser.toString(); forceUpdate deletes the cached
     * file first so the model path is taken.
     */
    @NonNull
    RequestBuilder<Drawable> renderMultiProfilePhoto(@NonNull ImageView imageView, @NonNull MultiOrgUser multiOrgUser, boolean forceUpdate) {
        File file = new File(getHeadImageCacheFolder(), multiOrgUser.toString());
        if (forceUpdate) {
            file.delete();
        }
        return file.exists() ?
                Glide.with(imageView.getContext()).load(file)
                        .apply(new RequestOptions()
                                .signature(new ObjectKey(multiOrgUser.toString() + file.lastModified()))
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                :
                Glide.with(imageView.getContext()).load(multiOrgUser)
                        .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
    }

    /**
     * Loads the user through Glide as an OrganizationUser rather than an image, into the text view
     * target at high priority with both caches skipped.
     */
    void renderProfile(@NonNull OrgUserTextViewTarget orgUserTextViewTarget, @NonNull OrganizationUser organizationUser) {
        Glide.with(orgUserTextViewTarget.getView().getContext())
                .as(OrganizationUser.class)
                .load(organizationUser)
                .apply(
                        new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .priority(Priority.HIGH)
                                .override(1)
                                .skipMemoryCache(true)
                )
                .into(orgUserTextViewTarget);


    }


    /**
     * Walks up from the department numbered code through parentId, prepending each visible
     * department and linking the previous child to it with setParent. It stops at a number with no
     * visible row or once a root ('1') with a non-empty parentId is reached; a root without
     * parentId continues with that empty id. E.g. D3, D2, D1 with D1 the root give [D1, D2, D3],
     * D3's parent D2. Exceptions are printed and the partial list returned.
     */
    @Override
    public List<OrganizationNode> getDeptParents(String code) {
        List<OrganizationNode> list = new ArrayList<>();
        OrganizationDepart curTeamNode = null;
        try {
            do {
                OrganizationDepart tempNode = mDepartmentDao.getDao().queryBuilder().where().eq("departmentNumber", code).and().eq("visible", true).queryForFirst();
                if (tempNode == null) break;
                list.add(0, tempNode);
                if (curTeamNode != null) {
                    curTeamNode.setParent(tempNode);
                }
                curTeamNode = tempNode;
                code = tempNode.getParentId();
            } while (!"1".equals(curTeamNode.getIsRoot()) || TextUtils.isEmpty(curTeamNode.getParentId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
