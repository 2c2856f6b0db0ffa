/*
 * Manages the service accounts a user has subscribed to and their pushed messages: it calls the
 * remote API through Retrofit and RxJava, keeps results in the local ORMLite database, and
 * announces changes by posting EventBus events. All HTTP calls share one lazily built client whose
 * interceptor adds appKey, locale and accessToken to every request. A static sid-to-title cache is
 * filled by loadService or from the database and used for list labels. Listeners react to refresh,
 * push, disable and open-content events; opening content sends the user to a plugin, a native
 * screen or a web page built through WebHelper, with a watermark chosen per sid.
 */
package com.branoro.serviceno.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.rest.result.Retry;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.serviceno.R;
import com.branoro.serviceno.SNSDK;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.dao.ServiceMessageDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.rest.ServiceRestClient;
import com.branoro.serviceno.rest.ServiceSearchResult;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton whose EventBus subscriptions only start once getInstance has built the first instance,
 * so events posted before that are not handled here.
 */
public class ServiceBean {
    /**
     * Value of mc_widget_identifier that makes opening content start the video-conference activity
     * directly rather than a web plugin.
     */
    public static final String MODULE_CONFERENCE = "com.branoro.mission.videoConference";
    /**
     * Value of mc_widget_identifier that routes opening content to gotoNativeScheduleInfo.
     */
    public static final String MODULE_NATIVE_SCHEDULE = "com.branoro.mission.schedule";

    /**
     * Created lazily by getInstance with a plain null check and no locking.
     */
    private static ServiceBean instance;

    /**
     * Marker searched for in jump URLs; handleJumpUrl treats everything after it as a plugin
     * identifier.
     */
    private static final String pre = "mc_widget_identifier=";

    /**
     * Maps Locale.toString() values to the locale codes sent to the server; a device locale
     * missing here falls back to "cn_ZH" in the interceptor.
     */
    private static HashMap<String, String> languageMap = new HashMap<>();
    static {
        // Locale.SIMPLIFIED_CHINESE.toString() is "zh_CN", so a device in zh_CN sends
        // locale=cn_ZH.
        languageMap.put(Locale.SIMPLIFIED_CHINESE.toString(), "cn_ZH");
        languageMap.put(Locale.US.toString(), "en_US");
        languageMap.put(Locale.JAPAN.toString(), "ja_JP");
    }

    //用于服务号列表显示的sid对应名称
    private static HashMap<Integer, String> sidMap = new HashMap<>();

    /**
     * Built once by getSnRestClient and reused by every remote call.
     */
    private ServiceRestClient serviceRestClient;

    private HashMap<Integer, Boolean> waterMarkMap = new HashMap<>();//key为sid,value为服务号是否添加水印

    /**
     * handleJumpUrl reads this map through the singleton; a sid with no entry is shown without a
     * watermark.
     */
    public HashMap<Integer, Boolean> getWaterMarkMap() {
        return waterMarkMap;
    }

    /**
     * Replaces the whole map, so earlier entries are gone unless the caller's map keeps them.
     */
    public void setWaterMarkMap(HashMap<Integer, Boolean> waterMarkMap) {
        this.waterMarkMap = waterMarkMap;
    }

    private ServiceBean() {
        EventBus.getDefault().register(this);
    }

    /**
     * First call creates the instance and so registers it on EventBus; later calls return that
     * same object.
     */
    public static ServiceBean getInstance() {
        if (instance == null) {
            instance = new ServiceBean();
        }
        return instance;
    }

    /**
     * Delegates to the database helper's logout; the in-memory sid cache and REST client are left
     * as they are.
     */
    public static void doLogout() {
        ServiceDatabaseHelper.logout();
    }

    /**
     * Application-level interceptor: it runs before the network interceptors and rewrites every
     * request URL, so no Retrofit method declares these parameters itself.
     */
    private Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Default locale code, used when the device locale is not a key of languageMap.
            String local = "cn_ZH";
            // Read on every request, so a language change takes effect on the next call without
            // rebuilding the client.
            String lang = CommonApplication.getAppContext().getResources().getConfiguration().locale.toString();
            // Example: locale "fr_FR" has no entry, the map returns null, and local stays "cn_ZH";
            // "en_US" maps to "en_US".
            if (!TextUtils.isEmpty(languageMap.get(lang))) {
                local = languageMap.get(lang);
            }
            // The token is read per request, so a refreshed token is picked up without rebuilding
            // the client.
            String token = CommonApplication.getAppContext().getAccessToken();
            // Adds appKey, locale and accessToken as query parameters after any the endpoint
            // already has.
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter("appKey", base_appkey)
                    .addQueryParameter("locale", local)
                    .addQueryParameter("accessToken", token)
                    .build();
            request = request.newBuilder().url(url).build();
            return chain.proceed(request);
        }
    };

    /**
     * Read by authInterceptor when a request runs rather than when the interceptor is built, so
     * declaring it after the interceptor is fine.
     */
    private String base_appkey = SNSDK.APPKEY;
    /**
     * Base host for Retrofit; getSnRestClient adds a trailing separator if it lacks one.
     */
    private String base_mxp = SNSDK.SN_HOST;

    /**
     * Template page for msgType 1 messages; the open-content handler adds token, id, base_appkey,
     * sid and pushId parameters to it.
     */
    private String service_imgtext_detail_url = SNSDK.SN_IMGTEXT_DETAIL_URL;

    /**
     * Builds the REST client on first use only; later changes to base_mxp or base_appkey fields do
     * not reach an already built client, though the interceptor reads base_appkey per request.
     */
    public ServiceRestClient getSnRestClient() {
        if (serviceRestClient == null) {
            // The level is NONE because request URLs carry accessToken, so logging stays off even
            // though the interceptor is installed.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // 请求地址中带有accessToken，不输出到日志
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // Both timeouts are 30 seconds; auth parameters are added by the application
            // interceptor before the network interceptors see the request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(loggingInterceptor)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(authInterceptor)
                    .build();
            // Dates in JSON bodies are parsed and written in the pattern yyyy-MM-dd HH:mm:ss.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // Retrofit needs a base URL ending in a slash; File.separator is "/" on Android, so a
            // host "h/api" becomes "h/api/" while "h/api/" stays as is.
            serviceRestClient = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(base_mxp.endsWith(File.separator) ? base_mxp : base_mxp + File.separator)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ServiceRestClient.class);
        }
        return serviceRestClient;
    }

    //加载服务号，服务号名称
    private boolean hasLoadService = false;

    /**
     * Fetches the subscribed service list and replaces the whole local service table and sid cache
     * with it, then posts a REFRESH event; on failure it logs and posts SubscribeRefreshFailEvent.
     */
    public void loadService() {
        getSnRestClient().getSubService()
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<List<ServiceInfo>>>())
                .subscribe(new SNRestObserver<Result<List<ServiceInfo>>>() {

                    @Override
                    public void onSuccess(final Result<List<ServiceInfo>> result) throws Exception {
                        // A new DAO is made for each call; it is used inside the transaction
                        // below.
                        final Dao<ServiceInfo, Integer> dao = new ServiceDao(CommonApplication.getAppContext()).getDao();
                        // Delete and re-insert run in one transaction so the table is not left
                        // half-replaced if an insert fails.
                        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // Every existing service row is removed before the new list is
                                // written, so services missing from the response disappear
                                // locally.
                                dao.deleteBuilder().delete();
                                // The cache is cleared alongside the table so titles of dropped
                                // services stop being shown.
                                synchronized (sidMap) {
                                    sidMap.clear();
                                }
                                // Assumes getData returns a non-null list; an empty list leaves
                                // both the table and the cache empty.
                                List<ServiceInfo> newLis = result.getData();
                                ServiceInfo newItem;
                                int len = newLis.size();
                                for (int i = 0; i < len; i++) {
                                    newItem = newLis.get(i);
                                    synchronized (sidMap) {
                                        sidMap.put(newItem.getSid(), newItem.getTitle());
                                    }
                                    // letter holds the title in uppercase toneless pinyin with no
                                    // separator, for example a title 服务 gives FUWU.
                                    newItem.setLetter(PinyinHelper.convertToPinyinString(newItem.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                                    dao.create(newItem);
                                }
                                return null;
                            }
                        });
                        // Posted after the transaction returns, so listeners reading the table see
                        // the new rows.
                        EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                        EventBus.getDefault().post(new SubscribeRefreshFailEvent());
                    }
                });
    }

    //刷新服务号名称
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        loadService();
    }

    /**
     * Returns the cached title for sid, or defaultName when it is missing or empty; with an empty
     * cache the refill runs asynchronously, so the first call returns defaultName and callers
     * refresh on the REFRESH event.
     */
    public String getServiceNoName(int sid, String defaultName) {
        // Checked without the lock; only the refill from the database is started here, never a
        // wait for it.
        if (sidMap.size() == 0) {
            Flowable.fromCallable(new Callable<List<ServiceInfo>>() {
                @Override
                public List<ServiceInfo> call() throws Exception {
                    return new ServiceDao(CommonApplication.getAppContext()).getDao().queryForAll();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<List<ServiceInfo>>() {
                        @Override
                        public void accept(List<ServiceInfo> serviceInfos) throws Exception {
                            // Rows with a null entry or a sid of 0 or less are skipped when
                            // filling the cache.
                            if (serviceInfos != null && serviceInfos.size() > 0) {
                                for (ServiceInfo info : serviceInfos) {
                                    if (info != null && info.getSid() > 0) {
                                        synchronized (sidMap) {
                                            sidMap.put(info.getSid(), info.getTitle());
                                        }
                                    }
                                }
                                // Tells lists to redraw now that titles are available in the
                                // cache.
                                EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
                            } else {
                                // 本地没有服务号时，从服务端加载一次
                                if (!hasLoadService) {
                                    // Only the first empty result in the object's lifetime
                                    // triggers a server load; later empty results fall back to
                                    // defaultName only.
                                    loadService();
                                    hasLoadService = true;
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
        // Read under the same lock the loaders use while writing the map.
        String name;
        synchronized (sidMap) {
            name = sidMap.get(sid);
        }
        return TextUtils.isEmpty(name) ? defaultName : name;
    }

    /**
     * Subscribes to info's sid on the server; only on success is info given a pinyin letter and
     * the last uid, inserted locally, confirmed with a toast and announced as ADD. A null info
     * does nothing.
     */
    public void addSubscribe(final ServiceInfo info) {
        if (info != null) {
            getSnRestClient().addSubcription("" + info.getSid())
                    .subscribeOn(Schedulers.io())
                    .compose(new Retry<Result>())
                    .subscribe(new SNRestObserver<Result>() {

                        @Override
                        public void onSuccess(Result result) throws Exception {
                            info.setLetter(PinyinHelper.convertToPinyinString(info.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                            info.setUid(CommonApplication.getAppContext().getLastUid());
                            try {
                                // An insert failure is only logged, so the success toast and ADD
                                // event still follow.
                                new ServiceDao(CommonApplication.getAppContext()).insert(info);
                            } catch (Exception e) {
                                MLog.e(e);
                            }
                            String service_add_success = CommonApplication.getAppContext().getResources().getString(R.string.service_add_success);
                            SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(service_add_success);
                            EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.ADD));
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Shows the error message from the throwable as the toast text.
                            SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Stores a welcome text message for info as a local push and announces it; the server text
     * wins unless it is null, empty or blank, in which case defaultWelcome is used, and nothing is
     * stored when that is empty too.
     */
    public void welcome(String sid, final ServiceInfo info, final String defaultWelcome) {
        getSnRestClient().welcome(sid)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<String>>())
                .subscribe(new SNRestObserver<Result<String>>() {
                    @Override
                    public void onSuccess(Result<String> result) throws Exception {
                        String welcome = result.getData();
                        // Example: a server reply of "   " trims to empty, so defaultWelcome
                        // replaces it.
                        if (TextUtils.isEmpty(welcome) || TextUtils.isEmpty(welcome.trim())) {
                            welcome = defaultWelcome;
                        }
                        if (!TextUtils.isEmpty(welcome)) {
                            // The push is built with only type "text" and content; savePush skips
                            // it if a push with the same pushId is already stored.
                            ServicePushInfo servicePushInfo = new ServicePushInfo();
                            servicePushInfo.setPushType("text");
                            servicePushInfo.setContent(welcome);
                            savePush(servicePushInfo, info);
                            EventBus.getDefault().post(new ServiceMessageChangeEvent(servicePushInfo, info));
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // On a failed request the default text is stored in the same way as a
                        // blank server reply.
                        if (!TextUtils.isEmpty(defaultWelcome)) {
                            ServicePushInfo servicePushInfo = new ServicePushInfo();
                            servicePushInfo.setPushType("text");
                            servicePushInfo.setContent(defaultWelcome);
                            savePush(servicePushInfo, info);
                            EventBus.getDefault().post(new ServiceMessageChangeEvent(servicePushInfo, info));
                        }
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Unsubscribes info's sid on the server; on success it resets the receive mode, deletes the
     * stored pushes, removes the service row, shows a toast and posts DELETE with the sid. A null
     * info does nothing.
     */
    public void delSubscribe(final ServiceInfo info) {
        if (info != null) {
            getSnRestClient().delSubcription("" + info.getSid())
                    .subscribeOn(Schedulers.io())
                    .compose(new Retry<Result>())
                    .subscribe(new SNRestObserver<Result>() {
                        @Override
                        public void onSuccess(Result result) throws Exception {
                            try {
                                // Mode 0 is requested first, then local data is removed; if the
                                // row delete throws SQLException it is only logged and the toast
                                // and event still go out.
                                EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(info.getSid(), 0));
                                // 清除聊天记录
                                clearMessage(info, "");
                                // 删除服务号
                                new ServiceDao(CommonApplication.getAppContext()).deleteForId(info.getSid());
                            } catch (SQLException e) {
                                MLog.e(e);
                            }
                            String service_delete_success = CommonApplication.getAppContext().getResources().getString(R.string.service_delete_success);
                            SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(service_delete_success);
                            // The DELETE event carries the sid as a string so listeners can drop
                            // that service.
                            ServiceSubscribeChangeEvent event = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE);
                            event.setServiceId("" + info.getSid());
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onFailed(Throwable throwable) {

                        }

                        @Override
                        public boolean showToast(Throwable e) {
                            // Answers true only for McHttpException errors and false for all other
                            // throwables.
                            if (e instanceof McHttpException) {
                                return true;
                            } else {
                                return false;
                            }
                        }

                        @Override
                        public void onFinal() {
                            super.onFinal();
                        }
                    });
        }
    }

    /**
     * Deletes every stored push for info's sid and posts a change event for sessionSid; failures
     * are logged and then no event is posted.
     */
    public void clearMessage(final ServiceInfo info, final String sessionSid) {
        if (info != null) {
            try {
                new ServicePushDao(CommonApplication.getAppContext()).deleteForSid(info.getSid());
                // delSubscribe passes an empty sessionSid here.
                EventBus.getDefault().post(new ServiceMessageChangeEvent(sessionSid));
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Reads one service row by sid from the local database; any error is logged and null is
     * returned, the same as a missing row.
     */
    public ServiceInfo fetchSubscribeLocal(Integer sid) {
        ServiceInfo subscribe = null;
        try {
            subscribe = new ServiceDao(CommonApplication.getAppContext()).queryForSid(sid);
        } catch (Exception e) {
            MLog.e(e);
        }
        return subscribe;
    }

    /**
     * Fetches one service by sid from the server, updates the local row when data comes back, then
     * passes the result to the callback; showToast is returned from the observer's showToast
     * override for every error.
     */
    public void fetchSubscribe(Integer sid, final GetServiceInfoCallBack getServiceInfoCallBack, final boolean showToast) {
        getSnRestClient().getServiceById("" + sid)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<ServiceInfo>>())
                .subscribe(new SNRestObserver<Result<ServiceInfo>>() {

                    @Override
                    public void onSuccess(Result<ServiceInfo> result) throws Exception {
                        ServiceInfo subscribe = null;
                        // A null data field skips the local update and hands the callback a null
                        // ServiceInfo together with the original Result.
                        if (result.getData() != null) {
                            subscribe = result.getData();
                            //修改本地数据库数据
                            subscribe.setLetter(PinyinHelper.convertToPinyinString(subscribe.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                            try {
                                // update only touches an existing row with the same id; a service
                                // not yet stored is not inserted here.
                                new ServiceDao(CommonApplication.getAppContext()).getDao().update(subscribe);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        if (getServiceInfoCallBack != null) {
                            getServiceInfoCallBack.callBack(subscribe, result);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // On failure a Result with code -100 and the throwable's message is made,
                        // so callers always get a Result.
                        Result result = new Result();
                        result.setCode(-100);
                        result.setMsg(throwable.getMessage());
                        if (getServiceInfoCallBack != null) {
                            getServiceInfoCallBack.callBack(null, result);
                        }
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return showToast;
                    }
                });
    }

    /**
     * Saves a received push, that is not one the user sent.
     */
    public void savePush(ServicePushInfo contentItem, ServiceInfo info) {
        savePush(contentItem, info, false);
    }

    /**
     * Stores contentItem linked to info plus its three message lists, unless a push with the same
     * pushId is already stored; a new push is announced with ServiceSavePushEvent. Any exception
     * is printed and swallowed, so a failure posts no event.
     */
    public void savePush(ServicePushInfo contentItem, ServiceInfo info, boolean isSend) {
        try {
            contentItem.setSubscribe(info);

            contentItem.setSend(isSend);
            // Duplicate guard: a push whose pushId already has a stored row is ignored entirely,
            // including its messages and the event.
            if (new ServicePushDao(CommonApplication.getAppContext()).queryServiceMsgForPushId(contentItem.getPushId()) == null) {
                //防止重复保存
                new ServicePushDao(CommonApplication.getAppContext()).getDao().create(contentItem);

                // The push row is written before these lists are read so each message row can
                // point to it through setServicePush.
                List<ServiceMessageInfo> msgs = contentItem.getMsgList();
                List<ServiceMessageInfo> enMsgs = contentItem.getEnMsgList();
                List<ServiceMessageInfo> jpMsgs = contentItem.getJpMsgList();
                // The lists are detached from the push while its children are written, then
                // restored below so callers still see the same contents on contentItem.
                contentItem.setMsgList(null);
                contentItem.setJpMsgList(null);
                contentItem.setEnMsgList(null);
                if (msgs != null) {
                    for (int k = 0; k < msgs.size(); k++) {
                        ServiceMessageInfo item = msgs.get(k);
                        item.setServicePush(contentItem);
                        // languageType tags each row by source list: 1 for msgList, 2 for
                        // enMsgList, 3 for jpMsgList.
                        item.setLanguageType(1);
                        new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(item);
                    }
                }
                if (enMsgs != null) {
                    for (int k = 0; k < enMsgs.size(); k++) {
                        ServiceMessageInfo item = enMsgs.get(k);
                        item.setServicePush(contentItem);
                        item.setLanguageType(2);
                        new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(item);
                    }
                }
                if (jpMsgs != null) {
                    for (int k = 0; k < jpMsgs.size(); k++) {
                        ServiceMessageInfo item = jpMsgs.get(k);
                        item.setServicePush(contentItem);
                        item.setLanguageType(3);
                        new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(item);
                    }
                }
                // 入库后把消息列表设回去
                contentItem.setMsgList(msgs);
                contentItem.setJpMsgList(jpMsgs);
                contentItem.setEnMsgList(enMsgs);
                // The event carries info's sid, title and icon so listeners need no database
                // lookup.
                EventBus.getDefault().post(new ServiceSavePushEvent(contentItem, info.getSid(), info.getTitle(), info.getIcon()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a push for sid without the pushId duplicate check, using a ServiceInfo holding only
     * the sid, and reports it through SNSDK.onSavePush instead of an EventBus event.
     */
    public void savePushFromSession(ServicePushInfo contentItem, int sid) {
        ServiceInfo info = new ServiceInfo();
        info.setSid(sid);
        try {
            // Marked as not sent, as savePush does by default.
            contentItem.setSubscribe(info);
            contentItem.setSend(false);
            // 直接插库，不检查是否已存在
            new ServicePushDao(CommonApplication.getAppContext()).getDao().create(contentItem);

            // Messages are written with the same list tagging as savePush: 1, 2 and 3 for msgList,
            // enMsgList and jpMsgList.
            List<ServiceMessageInfo> msgs = contentItem.getMsgList();
            List<ServiceMessageInfo> enMsgs = contentItem.getEnMsgList();
            List<ServiceMessageInfo> jpMsgs = contentItem.getJpMsgList();
            contentItem.setMsgList(null);
            contentItem.setJpMsgList(null);
            contentItem.setEnMsgList(null);
            if (msgs != null) {
                for (int k = 0; k < msgs.size(); k++) {
                    ServiceMessageInfo item = msgs.get(k);
                    item.setServicePush(contentItem);
                    item.setLanguageType(1);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(item);
                }
            }
            if (enMsgs != null) {
                for (int k = 0; k < enMsgs.size(); k++) {
                    ServiceMessageInfo item = enMsgs.get(k);
                    item.setServicePush(contentItem);
                    item.setLanguageType(2);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(item);
                }
            }
            if (jpMsgs != null) {
                for (int k = 0; k < jpMsgs.size(); k++) {
                    ServiceMessageInfo item = jpMsgs.get(k);
                    item.setServicePush(contentItem);
                    item.setLanguageType(3);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(item);
                }
            }
            // 入库后把消息列表设回去
            contentItem.setMsgList(msgs);
            contentItem.setJpMsgList(jpMsgs);
            contentItem.setEnMsgList(enMsgs);
            // Reached only if every insert succeeded; an exception is printed and this callback is
            // skipped.
            SNSDK.onSavePush(contentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches services by keywords on the server and posts a ServiceSearchResult on EventBus for
     * both outcomes, so the result arrives as an event rather than a return value.
     */
    public void getServiceForName(String keywords) {
        getSnRestClient().getServiceForName(keywords)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<List<ServiceInfo>>>())
                .subscribe(new SNRestObserver<Result<List<ServiceInfo>>>() {

                    @Override
                    public void onSuccess(Result<List<ServiceInfo>> result) throws Exception {
                        // Copies data, code and msg from the response so listeners get a single
                        // result type.
                        ServiceSearchResult re = new ServiceSearchResult();
                        re.setData(result.getData());
                        re.setCode(result.getCode());
                        re.setMsg(result.getMsg());
                        EventBus.getDefault().post(re);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // 搜索失败时发送空结果
                        ServiceSearchResult re = new ServiceSearchResult();
                        // The failure result has none of data, code or msg set.
                        EventBus.getDefault().post(re);
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * On a background thread, makes sure a pushed-to service exists locally: a missing sid is
     * fetched from the server and inserted, while an existing row is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRecPush(ServiceRecPushEvent event) {
        final int sid = event.sid;
        try {
            // Looks the sid up directly with a query on the "sid" column rather than through
            // queryForSid.
            ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).getDao().queryBuilder().where().eq("sid", sid).queryForFirst();
            if (serviceInfo == null) {
                getSnRestClient().getServiceById("" + sid)
                        .subscribeOn(Schedulers.io())
                        .compose(new Retry<Result<ServiceInfo>>())
                        .subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                            @Override
                            public void onSuccess(Result<ServiceInfo> result) throws Exception {
                                // The letter is set before create so a service first seen through
                                // a push sorts like the others.
                                ServiceInfo subscribe = result.getData();
                                if (subscribe != null) {
                                    // 假如数据库没有，获取到有后，先设个拼音。
                                    subscribe.setLetter(PinyinHelper.convertToPinyinString(subscribe.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                                }
                                try {
                                    new ServiceDao(CommonApplication.getAppContext()).getDao().create(subscribe);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {

                            }
                        });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * On a background thread, copies the block and deleted flags from the event onto the stored
     * service; a sid with no local row is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRemoveService(ServiceDisableEvent event) {
        int sid = event.getServiceInfo().getSid();
        try {
            ServiceInfo info = new ServiceDao(CommonApplication.getAppContext()).queryForSid(sid);
            if (info == null) {
                return;
            }
            // Only these two flags come from the event; every other stored field is kept.
            info.setIsBlock(event.getServiceInfo().getIsBlock());
            info.setIsDeleted(event.getServiceInfo().getIsDeleted());
            new ServiceDao(CommonApplication.getAppContext()).getDao().update(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the main thread, decides how a tapped message opens: some open types are left to other
     * handlers, plugin identifiers start a module, and the rest open a web page built from the
     * jump URL or, for msgType 1, from the detail template.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceOpenContentEvent event) {
        final ServiceMessageInfo info = event.getInfo();
        ServiceInfo curSubscribeInfo = event.getServiceInfo();
        int sid;
        // The sid comes from the event's service when present, else from the message, else 0.
        if (curSubscribeInfo == null) {
            sid = info != null ? info.getSid() : 0;
        } else {
            sid = curSubscribeInfo.getSid();
        }
        // Skipped here: a null message, openType 1 or any openType of 4 or more, or a jump URL
        // containing "openType=1"; openType 2 and 3 continue below.
        if (info == null || info.getOpenType() == 1 || info.getOpenType() >= 4 || (info.getJumpUrl() != null && info.getJumpUrl().contains("openType=1"))) {
            //这些打开方式不在此处理
        } else if (!TextUtils.isEmpty(info.getMc_widget_identifier())) {//插件跳转
            // Conference and native schedule identifiers start native screens; every other
            // identifier goes through gotoMailDetailed.
            if (TextUtils.equals(info.getMc_widget_identifier(), MODULE_CONFERENCE)) {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(CommonApplication.getAppContext(), "com.branoro.videoconference.activity.VideoConferenceActivity");
                intent.setComponent(componentName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonApplication.getAppContext().startActivity(intent);
            } else if (TextUtils.equals(info.getMc_widget_identifier(), MODULE_NATIVE_SCHEDULE)) {
                gotoNativeScheduleInfo(info);
            } else {
                // Extras are handed to PluginBean before the plugin opens, so the plugin can read
                // them.
                if (!TextUtils.isEmpty(info.getExtras())) {// 把extras存一道
                    PluginBean.getInstance(CommonApplication.getAppContext()).setExtrasStr(info.getExtras());
                }
                gotoMailDetailed(info);
            }
        } else {
            // Only msgType 1 rewrites the jump URL; every other type opens the URL the message
            // already carries.
            switch (info.getMsgType()) {
                case 1:
                    // 图文消息
                    String url = service_imgtext_detail_url;
                    try {
                        // Parameters are written without encoding; an unparsable template leaves
                        // the jump URL unchanged.
                        URLParser urlParser = new URLParser(url);
                        urlParser.updateParamsWithOutEncode("token", CommonApplication.getAppContext().getAccessToken());
                        urlParser.updateParamsWithOutEncode("id", "" + info.getMsgId());
                        urlParser.updateParamsWithOutEncode("base_appkey", base_appkey);
                        // The event's service wins over the message's own sid, as the comment
                        // below states.
                        if (curSubscribeInfo != null) {
                            //点击查看详情时的sid以服务号信息为主
                            urlParser.updateParamsWithOutEncode("sid", "" + curSubscribeInfo.getSid());
                        } else {
                            urlParser.updateParamsWithOutEncode("sid", "" + info.getSid());
                        }

                        //pushId=0表示servicePush为空
                        if (info.getServicePush() != null && info.getServicePush().getPushId() != 0) {
                            urlParser.updateParamsWithOutEncode("pushId", "" + info.getServicePush().getPushId());
                        } else {
                            urlParser.updateParamsWithOutEncode("pushId", "" + info.getPushId());
                        }
                        url = urlParser.toStringWithOutEncode();
                        MLog.i("图文URL id:" + info.getMsgId());
                        // The built URL is stored back on the message so the check below opens it.
                        info.setJumpUrl(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // A message with an empty jump URL opens nothing.
            if (!TextUtils.isEmpty(info.getJumpUrl())) {
                handleJumpUrl(curSubscribeInfo, curSubscribeInfo != null ? curSubscribeInfo.getTitle() : null, info.getJumpUrl(), info.getShareRange(),
                        info.getSummary(), info.getImgurlS(), info.getTitle(), sid);
            }
        }
    }


    /**
     * 处理日程跳转
     */
    private void gotoNativeScheduleInfo(ServiceMessageInfo messageInfo) {
        // Expects extras to be a JSON object with calendarType and userId, plus calendarId for
        // types 0 and 1.
        String extras = messageInfo.getExtras();
        JsonObject exJson = new Gson().fromJson(extras, JsonObject.class);
        // 0：普通日程  1：会议  2：日程列表
        int calendarType = exJson.get("calendarType").getAsInt();
        String userId = exJson.get("userId").getAsString();
        Intent intent = new Intent();
        String targetClz = null;
        int calendarId;
        // Types 0 and 1 open an edit screen with userId and calendarId extras; type 2 opens the
        // schedule list with the user id under the key "uid".
        if (calendarType == 0) {
            calendarId = exJson.get("calendarId").getAsInt();
            targetClz = "com.branoro.schedule.activity.ScheduleEditInfoActivity";
            intent.putExtra("userId", userId);
            intent.putExtra("calendarId", calendarId);
        } else if (calendarType == 1) {
            calendarId = exJson.get("calendarId").getAsInt();
            targetClz = "com.branoro.schedule.activity.MeetingEditInfoActivity";
            intent.putExtra("userId", userId);
            intent.putExtra("calendarId", calendarId);
        } else if (calendarType == 2) {
            targetClz = "com.branoro.schedule.activity.ScheduleActivity";
            intent.putExtra("uid", userId);
        }
        // The activity is named by class string so this module needs no compile-time link to the
        // schedule module; NEW_TASK is set because the start uses the application context.
        ComponentName componentName = new ComponentName(CommonApplication.getAppContext(), targetClz);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonApplication.getAppContext().startActivity(intent);
    }


    /**
     * Opens url in the web container: an empty url only shows a toast, a url holding the
     * mc_widget_identifier marker opens that plugin, and any other url opens as a shareable page
     * with the current uid added as the username parameter.
     */
    public void handleJumpUrl(final ServiceInfo curSubscribeInfo, final String title, String url, final int shareRange, final String content,
                              final String imageUrl, final String defTitle, int sid){
        if (TextUtils.isEmpty(url)) {
            SNToastBean.getInstance(CommonApplication.getAppContext()).showToast(R.string.mc_url_cant_be_null);
        } else {
            // The watermark flag is looked up by the sid argument; a missing entry means false.
            Boolean show = ServiceBean.getInstance().getWaterMarkMap().get(sid);
            if (show == null) {
                show = false;
            }
            if (!TextUtils.isEmpty(url) && url.contains(pre)) {
                // Everything after the marker is taken as the identifier:
                // "x?mc_widget_identifier=abc&y=1" gives "abc&y=1".
                String id = url.substring(url.indexOf(pre) + pre.length());
                WebHelper.Builder builder = WebHelper.intent(CommonApplication.getAppContext());
                builder.from(From.MAIN);
                if (id != null) {
                    builder.identifier(id);
                }
                builder.userAgent(UserAgentType.ServiceNo);
                builder.showWaterMark(show);
                builder.start();
            } else {
                // 把当前用户名拼到链接上
                try {
                    // If parsing fails the error is printed and the original url opens without the
                    // username parameter.
                    URLParser parser = new URLParser(url);
                    parser.updateParams("username", CommonApplication.getAppContext().getLastUid());
                    url = parser.toStringWithOutEncode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WebHelper.intent(CommonApplication.getAppContext())
                        .url(url)
                        .shareFlag(true)
                        .title(title)
                        .from(From.WEB)
                        .imageUrl(imageUrl)
                        .sid(curSubscribeInfo != null ? curSubscribeInfo.getSid() : sid)
                        .content(content)
                        .defTitle(defTitle)
                        .shareRange(shareRange)
                        .userAgent(UserAgentType.ServiceNo)
                        .showWaterMark(show)
                        .start();
            }
        }
    }

    /**
     * Reads one service row by sid; errors are printed and return null, like a missing row.
     */
    public ServiceInfo getServiceNo(Integer sid) {
        ServiceInfo info = null;
        try {
            info = new ServiceDao(CommonApplication.getAppContext()).queryForSid(sid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Loads every service row with only the "id" column selected, so other fields of the returned
     * objects are not filled from the table; errors return null.
     */
    public List<ServiceInfo> getAllServiceNoIds() {
        List<ServiceInfo> list = null;
        try {
            list = new ServiceDao(CommonApplication.getAppContext()).getDao().queryBuilder().selectColumns("id").query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Empties the message, push and menu tables of the last user's database while keeping the
     * service table; any error is printed and ignored.
     */
    public void clearData() {
        try {
            ServiceDatabaseHelper mservicedbhelper = ServiceDatabaseHelper.getHelper(CommonApplication.getAppContext(), CommonApplication.getApp().getLastUid());
            SQLiteDatabase db = mservicedbhelper.getWritableDatabase();
            db.execSQL("DELETE FROM ServiceMessageTable;");
            db.execSQL("DELETE FROM ServicePushInfo;");
            db.execSQL("DELETE FROM ServiceMenuTable;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a mail plugin message natively when the app package name contains a certain substring
     * and the identifier matches the mail module; every other case opens the identifier in the web
     * container.
     */
    private void gotoMailDetailed(ServiceMessageInfo messageInfo) {
        if (CommonApplication.getApp().getPackageName().contains("anta") && TextUtils.equals(messageInfo.getMc_widget_identifier(), "com.branoro.mission.mail")) {
            String extras = messageInfo.getExtras();
            JsonObject exJson = new Gson().fromJson(extras, JsonObject.class);
            try {
                Intent intent = new Intent();
                // The native screen gets the extras field mailid under the key "uid"; a missing
                // field or a failed start throws and falls back to the web plugin below.
                String uid = exJson.get("mailid").getAsString();
                String targetClz = "com.drarezo.mail.activity.AccountValidateActivity";
                intent.putExtra("uid", uid);
                ComponentName componentName = new ComponentName(CommonApplication.getAppContext(), targetClz);
                intent.setComponent(componentName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonApplication.getAppContext().startActivity(intent);
            } catch (Exception e) {
                WebHelper.intent(CommonApplication.getAppContext())
                        .from(From.MAIN)
                        .identifier(messageInfo.getMc_widget_identifier())
                        .userAgent(UserAgentType.ServiceNo)
                        .start();
            }
        } else {
            WebHelper.intent(CommonApplication.getAppContext())
                    .from(From.MAIN)
                    .identifier(messageInfo.getMc_widget_identifier())
                    .userAgent(UserAgentType.ServiceNo)
                    .start();
        }
    }

    /**
     * 通过sid获取服务号信息
     */
    public interface GetServiceInfoCallBack {
        /**
         * Receives the service from the server, or null, together with the Result; on a failed
         * request the Result has code -100 and the error message.
         */
        void callBack(ServiceInfo callBackServiceInfo, Result callBackResult);
    }
}
