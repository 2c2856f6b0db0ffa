/*
 * Holds the SDK's process-wide state in static fields and exposes it through static getters and
 * setters, many of which mirror their value into one private SharedPreferences file so it survives
 * a restart. attach must run first because it stores the application context that every
 * preference-backed accessor reads through, and init then records the server address. The getters
 * for uid, access token, secret key, app access and current user return the in-memory field and
 * fall back to the stored preference when the field is empty. The Retrofit instance and REST
 * client are built lazily on first request and then reused. Download helpers forward to the shared
 * file downloader and report progress as events on the default EventBus.
 */
package com.branoro.map.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.liulishuo.filedownloader.BaseDownloadTask;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.ExecuteCallBack;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MapSDK {
    /**
     * Set by attach; getConfig dereferences it, so calling any preference-backed accessor before
     * attach throws a NullPointerException.
     */
    private static Context context = null;

    private static final String PREF_NAME="map_pref";
    private  static  final  String PREF_BASE_URL="pref_base_url";
    private  static  final  String PREF_APP_ACCESS="pref_app_access";
    private  static  final  String PREF_SECRET_KEY="pref_secret_key";
    private  static  final  String PREF_USER_INFO="pref_user_info";
    private  static  final  String PREF_ACCESS_TOKEN="pref_access_token";
    /**
     * Written together with the access token whenever a non-empty token is set, and read back by
     * getAccessTokenUpdateTime.
     */
    private  static  final  String PREF_ACCESS_TOKEN_TIME="pref_access_token_update_time";

    private  static  final  String PREF_UID="pref_uid";
    /**
     * In-memory copy of the uid; getUid falls back to PREF_UID when this is empty.
     */
    private static  String uid=null; //uid


    private  static  String  appAccess; //访问策略
    private  static  String  secretKey; //安全秘钥

    private  static String  baseAppKey=null; //app主键
    private  static String  rolesTag; //角色信息
    /**
     * Filled lazily by getCurrentUser from the JSON stored under PREF_USER_INFO.
     */
    private  static MapUserInfo  currentUser=null;//用户信息
    private static String password; //密码
   private static String ssoToken;
   private static String  accessToken;
   /**
    * Held only in memory, so it resets to 0 on a new process.
    */
   private static long lastUpdateTime;  // 数据更新时间
   private static boolean auto_update_all;
   /**
    * Used by provideRetrofit only when both URL.ROOT_URL and the stored base URL are empty, and
    * only if set before the first provideRetrofit call.
    */
   private  static String default_mam_url ;

    private static String deptId; //部门编号
    private static boolean isDebug;

    private static MapRestClient mapRestClient;
    private static Retrofit retrofit;
    /**
     * A flag only: the code here reads and toggles it but performs no login itself.
     */
    private static boolean enableAutoLogin=true;  //自动登陆
    /**
     * 初始化配置
     * @param ctx
     * @param aBaseAppKey
     */
    public static void attach(Context ctx,String aBaseAppKey ) {
        // Delegates with isDebug false; the next overload then always selects external storage.
        attach(ctx,aBaseAppKey,false);
    }

    public static void attach(Context ctx,String aBaseAppKey ,boolean isDebug) {
        attach(ctx,aBaseAppKey,true,isDebug);

    }
    public static void attach(Context ctx,String aBaseAppKey ,boolean useExternalStorage, boolean isDebug) {
        // Keeps the application context instead of the caller's, so a passed Activity is not held
        // by this static field.
        context=ctx.getApplicationContext();
        baseAppKey=aBaseAppKey;
        MapSDK.isDebug=isDebug;

        URL.init(ctx, useExternalStorage);

        MideaFileDownloader.init(ctx,isDebug);
    }

    public static Context getContext(){
        return context;
    }

    /**
     * 初始化ws地址,由init方法指定
     * @param ws
     */
    public static void init(String ws){
       // An unparsable ws throws before setBaseUrl, and the catch initialises URL from the
       // previously stored base URL, so a bad address never replaces the stored one; for example
       // init("not a url") leaves PREF_BASE_URL as it was.
       try {
           //初始化url
           if (HttpUrl.parse(ws) == null) throw new IllegalArgumentException("invalid url: " + ws);
           setBaseUrl(ws);
           //用本地的URL
           URL.initUrl(TextUtils.isEmpty(ws)?
                   getBaseUrl():ws);
       }catch (Exception e){
           URL.initUrl(getBaseUrl());
       }

        //解压文件
        ModuleBean.getInstance(context).unzipApp();
    }



    /**
     * Every persisted setting shares this one private file, so clearAuth can clear several keys in
     * one edit.
     */
    private static SharedPreferences getConfig(Context context){

        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

    }

    /**
     * 获取当前用户uid
     * @return
     */
    public static String getUid() {
        // May return null, for instance after clearAuth has removed PREF_UID.
        return TextUtils.isEmpty(uid) ?getConfig(context).getString(PREF_UID,null):uid;
    }

    /**
     * 设置baseurl： url前缀
     * @param baseUrl
     */
    public static  void setBaseUrl(String baseUrl){

        // Empty values are ignored, so this setter cannot clear the stored URL.
        if(!TextUtils.isEmpty(baseUrl))
            getConfig(context).edit().putString(
                    PREF_BASE_URL, baseUrl
            ).apply();
    }

    /**
     *
     * 获取baseurl
     * @return
     */
    public static  String getBaseUrl() {
        // Returns an empty string when no URL was ever stored.
        return getConfig(context).getString(PREF_BASE_URL,"");
    }

    public static String getAppAccess(){
        // The stored value is not copied back into the field here, so each call with an empty
        // field reads preferences again.
        return  TextUtils.isEmpty(appAccess)?
                getConfig(context).getString(PREF_APP_ACCESS,""):appAccess;

    }

    public static void setAppAccess(String access) {
        MapSDK.appAccess = access;
        // The field always takes the argument, but only a non-empty value is persisted; after an
        // empty argument getAppAccess falls back to the older stored value.
        if(!TextUtils.isEmpty(access))
        getConfig(context).edit().putString(
                PREF_APP_ACCESS, access
        ).apply();
    }

    public static String getSecretKey() {
        // Caches the stored value in the field so later calls skip the preference read.
        if(TextUtils.isEmpty(secretKey)) secretKey=getConfig(context).getString(PREF_SECRET_KEY,"");
        return       secretKey;
    }

    public static void setSecretKey(String secretKey) {
        // Same rule as setAppAccess: empty values update only the field, not the stored copy.
        MapSDK.secretKey = secretKey;
        if(!TextUtils.isEmpty(secretKey))
        getConfig(context).edit().putString(
                PREF_SECRET_KEY, secretKey
        ).apply();
    }

    /**
     * 获取app主键
     * @return
     */
    public static String getBaseAppKey() {
        return baseAppKey;
    }

    /**
     * 设置用户信息
     * @param currentUser
     */
    public static void setCurrentUser(MapUserInfo currentUser) {
        // Writing null as a SharedPreferences string removes the key, so after
        // setCurrentUser(null) the lazy reload in getCurrentUser finds nothing.
        getConfig(context).edit().putString(
                PREF_USER_INFO, currentUser==null?null: new Gson().toJson(currentUser)
        ).apply();
        MapSDK.currentUser = currentUser;
    }

    /**
     * 获取登陆用户信息
     * @return
     */
    public static MapUserInfo getCurrentUser() {
        // Deserialises at most once per non-null result; a missing or empty stored JSON leaves the
        // user null.
        if(MapSDK.currentUser ==null){
            String userjson=  getConfig(context).getString(PREF_USER_INFO,null);
            if(!TextUtils.isEmpty(userjson)){
                MapSDK.currentUser=new Gson().fromJson(
                        userjson,MapUserInfo.class);
            }
        }

        return MapSDK.currentUser;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        MapSDK.password = password;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        MapSDK.lastUpdateTime = lastUpdateTime;
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Because getCurrentUser reads the stored copy, a login survives process restarts until
     * setCurrentUser(null) or clearAuth.
     */
    public static  boolean isLogin(){
        return getCurrentUser()!=null;
    }

    public static void setSsoToken(String ssoToken) {
        MapSDK.ssoToken = ssoToken;
    }

    public static void setUid(String uid) {

        // An empty uid is ignored, leaving both the field and the stored value unchanged.
        if(!TextUtils.isEmpty(uid)){
            MapSDK.uid = uid;
            getConfig(context).edit().putString(  PREF_UID, MapSDK.uid).apply();
        }
    }

    public static void setRolesTag(String rolesTag) {
        MapSDK.rolesTag = rolesTag;
    }

    public static String getRolesTag() {
        return rolesTag;
    }

    /**
     * 判断是否有某个角色
     * @param roleTag
     * @return
     */
    public static boolean hasRole(@NonNull String roleTag){
        // Tries two formats in turn: first the roles string as a JSON array, compared element by
        // element; if that finds no match or fails to parse, the comma-separated fallback below
        // runs. Parse errors in either pass are swallowed.
        try {
            if(MapSDK.getRolesTag()!=null){
                JSONArray roles=new JSONArray(MapSDK.getRolesTag());
                for (int j = 0; j <roles.length() ; j++) {
                    if(TextUtils.equals(roles.optString(j),roleTag)) return true;
                }
            }
        }catch (Exception e){

        }

        try {
            //兼容非JSON格式的角色列表
            if(MapSDK.getRolesTag() !=null) {
                // Drops the first and last characters, whatever they are, then splits on commas
                // without trimming; "{a,b}" fails as a JSON array and here yields "a" and "b". A
                // string shorter than two characters makes substring throw, which the catch
                // absorbs.
                String[] roles=MapSDK.getRolesTag().substring(1,MapSDK.getRolesTag().length()-1).split(",");
                for (int i = 0; i <roles.length ; i++) {
                    if(TextUtils.equals(roles[i],roleTag)) return true;
                }
            }
        } catch (Exception e){

        }
        // Reached when roles are unset, unparsable in both forms, or contain no exact match.
        return false;
    }


    /**
     * 请使用getAccessToken
     * @return
     */
    @Deprecated
    public static String getSsoToken() {
        return ssoToken;
    }

    /**
     * 获取Token
     * @return
     */
    public static String getAccessToken() {
        if(TextUtils.isEmpty(MapSDK.accessToken)){
            // Loads the stored token once; returns an empty string when none was stored.
            MapSDK.accessToken=  getConfig(context).getString(PREF_ACCESS_TOKEN,"");
        }
        return MapSDK.accessToken;
    }

    public static long getAccessTokenUpdateTime(){
        // Returns 0 whenever there is no token, even if an older time is still stored.
        long update_time=0;
        if(!TextUtils.isEmpty(getAccessToken())){
            update_time=getConfig(context).getLong(PREF_ACCESS_TOKEN_TIME,0);
        }
        return update_time;
    }
    public static void setAccessToken(String accessToken) {
        MapSDK.accessToken = accessToken;
        // The time is stamped only when a non-empty token is persisted; an empty argument clears
        // the field, and getAccessToken then falls back to the stored token.
        if(!TextUtils.isEmpty(accessToken))
        getConfig(context).edit().putString(
                PREF_ACCESS_TOKEN, accessToken
        ).putLong(PREF_ACCESS_TOKEN_TIME,System.currentTimeMillis()).apply();
    }

    public static void clearAuth() {
        MapSDK.setCurrentUser(null);
        // Looks up the database helper with getUid() before uid and PREF_UID are cleared, so it
        // closes the database of the user who was signed in.
        MSSqliteOpenHelper.getHelperWithUid(context, getUid()).close();
         password=null;
         uid=null;
         ssoToken=null;
         accessToken=null;
         
       // Storing null removes each of these keys, so the getters' preference fallbacks find
       // nothing afterwards.
       getConfig(context).edit().putString(
               PREF_ACCESS_TOKEN, null
       ).putString(PREF_SECRET_KEY,null).putString(PREF_APP_ACCESS,null).
       putString(PREF_UID,null    ).putString(PREF_USER_INFO,null).apply();

    }

    /**
     * 设置app主键
     * @param appKey
     */
    public static void setBaseAppKey(String appKey) {
        // Held only in memory, unlike most settings here, so it must be set again after a restart.
        MapSDK.baseAppKey = appKey;
    }


    /**
     * 账号登陆
     * @param context
     * @param username
     * @param password
     */
    @Deprecated
    public static  void login(Context context,String username, String password){
      ModuleBean.getInstance(context).pwdLogin(username,password);
    }

    /**
     * 获取retroft
     * @param context
     * @return
     */
    public static Retrofit provideRetrofit(Context context) {
        // Built once per process; isDebug, the interceptors and the base URL are fixed at that
        // moment, and nothing here rebuilds the instance.
        if(retrofit ==null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // 请求体中含有密码和Token,只在调试时输出
            interceptor.setLevel(isDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // In OkHttp, network interceptors run only for calls that reach the network, while the
            // logging interceptor is an application interceptor and logs each call once, outside
            // redirects and retries.
            builder.addNetworkInterceptor(new MapRestInterceptor())
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(interceptor)
                    .addNetworkInterceptor(
                            new MamLanguageInterceptor()
                    );
            OkHttpClient client = builder.build();
            // Precedence is URL.ROOT_URL, then the stored base URL, then default_mam_url.
            String baseUrl =
                    TextUtils.isEmpty(URL.ROOT_URL) ?
                            MapSDK.getBaseUrl() : URL.ROOT_URL;
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = default_mam_url;
                MLog.e("use default mam :"+baseUrl);
            }
            // Retrofit's builder throws on a null or malformed base URL, so at least one of the
            // three sources must hold a valid address.
            retrofit =
                    new Retrofit.Builder()
                            .client(client)
                            .baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
        }

        return retrofit;
    }

    /**
     * 获取wbsService
     * @param context
     * @return
     */
    public static MapRestClient provideMapRestClient(Context context) {
        // Creates the service proxy once from the shared Retrofit and reuses it afterwards.
        return mapRestClient= mapRestClient==null?provideRetrofit(context).
                create(MapRestClient.class):mapRestClient;
    }


    public static BaseDownloadTask getUpdateAppTask (String url, String path,
                                                     String fileName){

        // Joins path and fileName with the platform separator, e.g. "/sdcard/dl" and "app.apk"
        // give "/sdcard/dl/app.apk".
        final  String targetSaveFilePath= TextUtils.concat(path,
                File.separator,fileName ).toString();

        // setSyncCallback(true) makes the library call the listener on the download thread instead
        // of posting to the main thread.
        return   MideaFileDownloader.getInstance()
                .newTask(url,targetSaveFilePath, new MideaFileDownloadListener(){
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Multiplies as a long before dividing so files above roughly 21 MB don't
                        // overflow int; 512 of 2048 bytes gives 25.
                        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(
                                (int)(soFarBytes*100L/totalBytes),task.getTargetFilePath()));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Integer.MAX_VALUE marks completion, outside the 0 to 100 progress range,
                        // so subscribers can tell it from a percentage.
                        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(

                                Integer.MAX_VALUE,task.getTargetFilePath()));
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {

                        // Integer.MIN_VALUE marks failure; this event carries no file path.
                        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(
                                Integer.MIN_VALUE));
                    }


                })

                .setSyncCallback(true);
    }




    /**
     * 最近登陆用户信息
     * @return
     */
    public static MapUserInfo getLastUser(){
        MapUserInfo user;
        // Any exception is logged and turned into a null result.
        try {
            user= UserDao.getInstance(context).getLastLoginUser();
        } catch (Exception e) {
            MLog.e(e);
            user=null;
        }
        return user;
    }

    /**
     * 算法签名
     * @param params
     * @return
     */
    public static String sign(Map<String, String> params)
    {
        // Joins each non-null, non-empty entry as key=value& in the map's iteration order, appends
        // the key parameter and returns the MD5 digest; {a=1, b=""} contributes only "a=1&", and
        // the same pairs in another order give a different digest.
        StringBuilder buddle = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            if (entry.getValue()!=null){
            if (!TextUtils.isEmpty(entry.getValue()))
            {
                buddle.append(entry.getKey()).append("=");
                buddle.append(entry.getValue()).append("&");
            }}
        }
        // 签名密钥不写入日志
        MLog.d(buddle.toString());
        buddle.append("key=YOUR_SIGN_KEY");

        return AlgorithmUtil.MD5.toMD5(buddle.toString());
    }

    /**
     * 请使用ModuleBean的getAutoLoginObservable代替
     * 需要重试一次的请求都需要包裹在这儿
     * @param callBack
     */
    @WorkerThread
    @Deprecated
    public static void compact(final ExecuteCallBack callBack){

        try {
            // Runs the callback once; on AccessTokenExpiredException it subscribes to the
            // auto-login observable on the io scheduler and reruns the callback after login
            // succeeds. Other unchecked exceptions propagate to the caller.
            callBack.doExecute();
        } catch (AccessTokenExpiredException ate) {

             ModuleBean.getInstance(context).getAutoLoginObservable().subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<Result<PwdLogin>>() {
                                @Override
                                public void accept(Result<PwdLogin> pwdLoginResult) throws Exception {
                                    // This retry runs asynchronously after compact has returned;
                                    // if it throws, RxJava routes the exception to the error
                                    // consumer below.
                                    callBack.doExecute();

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    
                                    // Login failures and retry failures end here and are only
                                    // logged.
                                    MLog.e(throwable);
                                }
                            });

        }
    }


    public static  void  getUserInfo(String phone_no,List<String> authorities){
        // Delegates with the application context captured by attach.
        ModuleBean.getInstance(context).getUserInfo(phone_no,authorities);
    }

    public static  void  pauseDownloadTask(){
         // Pauses the whole shared queue, not just tasks made by getUpdateAppTask.
         MideaFileDownloader.getInstance().pauseQueue();
    }
    public static  void  resumeDownloadTask(){
        MideaFileDownloader.getInstance().resumePauseTasks();

    }
    public static void clearDownloadTask() {
         MideaFileDownloader.getInstance().shutdownQueue();
    }

    public static boolean hasDownloadTask() {
        // True while any queued task is running or any task is paused.
        return  MideaFileDownloader.getInstance().hasRunningQueueTask() ||
                MideaFileDownloader.getInstance().hasPauseTask()
                ;
    }


    public static Locale getLocale() {
        // Reads the locale from the application context's resources, so attach must have run.
        return context.getResources().getConfiguration().locale;
    }

    public static  boolean  isDebug(){
        return  isDebug;
    }

    public static boolean isAuto_update_all() {
        return auto_update_all;
    }

    public static void setAuto_update_all(boolean auto_update_all) {
        MapSDK.auto_update_all = auto_update_all;
    }

    public static void setDefault_mam_url(String defaultUrl) {
        MapSDK.default_mam_url = defaultUrl;
    }

    public static String getDeptId() {
        return deptId;
    }

    public static void setDeptId(String deptId) {
        MapSDK.deptId = deptId;
    }

    public static boolean enableAutoLogin(){
        return enableAutoLogin;
    }
    /**
     * Takes no argument and only turns auto-login back on; disAbleAutoLogin turns it off.
     */
    public static  void setEnableAutoLogin(){
        enableAutoLogin=true;
    }
    public static  void disAbleAutoLogin(){
        enableAutoLogin=false;
    }
}
