/*
 * Keeps one shared gateway session for the app: it persists login credentials and an install id in
 * the "login_info" preference store, tracks login state, and runs the requests of
 * GatewaySLKAdapter and DeviceSLKAdapter, turning their JSON replies into GW and SLK beans for
 * callers. initialize(Context) has to run first, because it creates both adapters and the timer
 * handler that the other methods use. A login starts with login(syncId), which asks the adapter
 * for a session; GetSessionCallBackEvent then calls loginWithSession, and LoginCallBackEvent saves
 * the credentials and loads the family list. Only a non-empty list marks the user logged in and
 * starts a ten-minute session refresh. The onEvent methods complete the stored one-shot callbacks,
 * refresh the session on session-invalid codes, and drop to logged out when a login step fails.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.common.ThreadCache;
import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkUtil;
import com.branoro.msmartsdk.b2blibs.data.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.gateway.GWBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserConfirmReturn;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserIdGet;
import com.branoro.msmartsdk.b2blibs.gateway.http.DomainDeviceList;
import com.branoro.msmartsdk.b2blibs.gateway.http.DomainList;
import com.branoro.msmartsdk.b2blibs.gateway.http.GateWayStatusBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.GatewayBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.HomeList;
import com.branoro.msmartsdk.b2blibs.gateway.http.SceneList;
import com.branoro.msmartsdk.b2blibs.gateway.http.SubDeviceList;
import com.branoro.msmartsdk.b2blibs.gateway.http.SubDeviceStatus;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Public request methods return at once. Those built on AsyncTask deliver their callback on the
 * main thread, while getDeviceList, the device-state wrappers and executeScene deliver on whatever
 * thread the adapter calls back on.
 */
@SuppressWarnings("unused")
public class GatewayVM {

    private static final String TAG = GatewayVM.class.getSimpleName();
    /**
     * Built when the class loads. The adapters, handler, MAC and otherId fields stay null until
     * initialize(Context) fills them, so any call made before that throws NullPointerException.
     */
    private static final GatewayVM sInstance = new GatewayVM();
    /**
     * Single preference store that holds the four session values and otherid. cleanInfo clears
     * this whole store, so one call drops both the credentials and the install id.
     */
    private static final String KEY_SP_NAME = "login_info";
    private static final String KEY_SP_SYNC_ID = "syncid";
    private static final String KEY_SP_SESSION_ID = "sessionId";
    private static final String KEY_SP_USER_ID = "userid";
    private static final String KEY_SP_ACCESS_TOKEN = "accessToken";
    private static final String KEY_SP_OTHER_ID = "otherid";

    /**
     * Prefix of the QR text that requestQRCode builds. For a syncid "abc" the text is
     * "app/syncid:abc".
     */
    private static final String QRCODE_HEAD = "app/syncid";

    // update session every 10 min
    private static final int UPDATE_SESSION_INTERVAL = 10 * 60 * 1000;

    /**
     * Created in initialize on the main looper. Each message it handles runs updateSession and
     * queues the next message, so one queued message keeps a refresh loop going until
     * stopUpdateSession removes it.
     */
    private Handler mHandler;
    /**
     * Set by startUpdateSession and cleared by stopUpdateSession. It stops a second
     * startUpdateSession call from queuing a second, parallel refresh loop.
     */
    private boolean isStartUpdating;

    /**
     * Local MAC address read once in initialize. It is sent with both getSyncId and getSession.
     */
    private String mMAC;
    /**
     * Random UUID kept in the preference store, so the same value is reused across launches. After
     * cleanInfo clears the store, this field keeps the old value until the next initialize, which
     * then creates and saves a new one.
     */
    private String mOtherId;

    /**
     * Starts as LOGGED_OUT. login(String, ...) sets LOGGING. A non-empty family list after the
     * login event sets LOGGED_IN. logout(boolean) and NotifyLogoutEvent set LOGGED_OUT.
     */
    private volatile LoginStatus mLoginStatus = LoginStatus.LOGGED_OUT;

    /**
     * Filled by getFamilyListFromServer and returned as is by getFamilyListFromLocal and to the
     * fetch callback. Every holder therefore sees it cleared and refilled when a later fetch runs.
     */
    private final List<GWFamilyBean> mFamilyList = new ArrayList<>();

    /**
     * Keyed by the listener's hashCode, so iteration follows ascending hash order, not the order
     * listeners were added.
     */
    private volatile SparseArray<OnLoginListener> mOnLoginListenerArray = new SparseArray<>();
    private volatile SparseArray<OnLogoutListener> mOnLogOutListenerArray = new SparseArray<>();
    /**
     * Set by login(String, ...) and invoked at most once by the session or login events, which
     * then null it. A login() refused as LOGGING leaves the earlier callback in place and never
     * calls the new one.
     */
    private volatile OnLoginCallBack mOnLoginCallBack;
    private volatile OnExecuteSceneCallBack mOnExecuteSceneCallBack;
    /**
     * Set by setDefenceEnabled and cleared by SetGatewayEnabledCallBackEvent. A second call before
     * that event replaces the first callback, so the first one never hears back.
     */
    private volatile OnSetGatewayEnabledCallBack mOnSetGatewayEnabledCallBack;
    private volatile OnGetDeviceListCallBack mOnGetDeviceListCallBack;

    private DeviceSLKAdapter mDeviceSLKAdapter;
    private GatewaySLKAdapter mGatewaySLKAdapter;

    public static GatewayVM getInstance() {
        return sInstance;
    }

    /**
     * Must run once before any other method. It creates both adapters, reads or creates otherId,
     * and builds the refresh handler on the context's main looper.
     */
    public void initialize(Context context) {
        mDeviceSLKAdapter = new DeviceSLKAdapter();
        mGatewaySLKAdapter = new GatewaySLKAdapter();

        mMAC = NetworkUtil.getLocalMac();

        mOtherId = (String) SharedPreferencesUtils.getInstance()
                .getValue(KEY_SP_NAME, KEY_SP_OTHER_ID);
        // An empty value means a first launch or a store cleared by cleanInfo. A fresh UUID is
        // saved right away so the next launch reads the same id back.
        if (TextUtils.isEmpty(mOtherId)) {
            mOtherId = UUID.randomUUID().toString();
            SharedPreferencesUtils.getInstance()
                    .setValue(KEY_SP_NAME, KEY_SP_OTHER_ID, mOtherId);
            HelperLog.w(TAG, String.format("otherId is null,create :%s", mOtherId));
        }

        HelperLog.i(TAG, String.format("init gateway vm success : mac = %s | otherId = %s", mMAC, mOtherId));

        // Because the handler runs on the main looper, every timed updateSession and its
        // reschedule run on the main thread.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                HelperLog.i(TAG, "start update session by timer");
                updateSession();
                // Rescheduling after each run keeps the ten-minute period. Only
                // removeCallbacksAndMessages in stopUpdateSession breaks the chain, since nothing
                // here checks the login state.
                mHandler.sendEmptyMessageDelayed(0, UPDATE_SESSION_INTERVAL);
            }
        };
    }


    public void login() {
    }

    /**
     * Returns false while a login is in progress. Otherwise it returns updateSession's result,
     * which is true once the adapter request has been sent, not when the session is valid. The
     * outcome comes later as UpdateSessionCallBackEvent.
     */
    public boolean autoLogin() {

        if (mLoginStatus == LoginStatus.LOGGING) {
            HelperLog.e(TAG, "logging,could not call login()");
            return false;
        }

        return updateSession();
    }

    /**
     * Reads the four saved values and returns false without contacting the adapter if any is null
     * or empty, for example after cleanInfo. It is called by autoLogin, by the timer, and after
     * any error whose code isSessionInvalidError accepts.
     */
    public boolean updateSession() {
        HelperLog.d(TAG, "update session");
        String syncId = getSavedSyncId();
        String sessionId = getSavedSessionId();
        String accessToken = getSavedAccessToken();
        String userId = getSavedUserId();

        if (TextUtils.isEmpty(syncId) || TextUtils.isEmpty(sessionId)
                || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId)) {
            HelperLog.e(TAG, "update session failed : syncId,userId , sessionId or accessToken is null");
            return false;
        }

        // The adapter takes userId before accessToken here, while loginWithSession takes
        // accessToken before userId. Keep the orders apart when changing either call.
        mGatewaySLKAdapter.updateSession(syncId, sessionId, userId, accessToken);

        return true;
    }

    /**
     * Used by checkThirdPlugin. onComplete receives the adapter's raw response String, typed as
     * Object.
     */
    public interface onCallBackEx{
        void onComplete(Object object);
        void onError(Error error);
    }

    /**
     * An adapter failure is reported through onError, with code -1 and the adapter error's text.
     * Both outcomes arrive on the main thread.
     */
    public void checkThirdPlugin(final Context context, final onCallBackEx callBack) {

        // doInBackground runs off the main thread, and onPostExecute runs on the main thread.
        // AsyncTask makes rawData, written in the background, visible when onPostExecute reads it.
        new AsyncTask<Void, Void, Error>() {
            private String rawData;

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callBack != null) {
                    if (error != null) {
                        callBack.onError(error);
                    } else {
                        callBack.onComplete(rawData);
                    }
                }
            }

            @Override
            protected Error doInBackground(Void... params) {
                try {
                    GatewaySLKAdapter.PostResult postResult = mGatewaySLKAdapter.checkThirdPlugin(context);
                    if (!postResult.isSuccess()) {
                        HelperLog.e(TAG, String.format("checkThirdPlugin failed:%s", postResult.getError()));
                        return new Error(-1, postResult.getError().toString());
                    }

                    HelperLog.i(TAG, String.format("checkThirdPlugin success:%s",
                            postResult.getRawData()));


                    // Written only on success, so onComplete never sees a value left from a failed
                    // call.
                    rawData = postResult.getRawData();

                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown exception also becomes code -1, carrying the exception's message,
                    // which can be null.
                    return new Error(-1, e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * 获取消息ID
     */
    public String getMsgID(){
        // Passes straight through to the gateway adapter, so it needs initialize to have run.
        return mGatewaySLKAdapter.getMsgID();
    }

    /**
     * The first refresh fires ten minutes after this call, not right away. Calls made while a loop
     * is already running are ignored. The login-success path is the caller.
     */
    private void startUpdateSession() {
        if (!isStartUpdating) {
            isStartUpdating = true;
            mHandler.sendEmptyMessageDelayed(0, UPDATE_SESSION_INTERVAL);
        }
    }

    /**
     * Passing null removes every pending message and callback of this handler, so a queued refresh
     * is dropped even if it was due within the next moment.
     */
    private void stopUpdateSession() {
        isStartUpdating = false;
        HelperLog.v(TAG, "stop update session by timer");
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Null is ignored. A listener whose hashCode equals one already stored is not added, even when
     * it is a different object, so two listeners with equal hashes cannot both be registered.
     */
    public void addOnLoginListener(OnLoginListener onDeviceListener) {
        HelperLog.d(TAG, String.format("add listener: %s", onDeviceListener));
        if (onDeviceListener != null
                && mOnLoginListenerArray.get(onDeviceListener.hashCode()) == null) {
            mOnLoginListenerArray.put(onDeviceListener.hashCode(), onDeviceListener);
        }
    }

    /**
     * Removes whatever entry holds the same hashCode. With two objects of equal hash, removing one
     * also removes the stored other.
     */
    public void removeOnLoginListener(OnLoginListener onDeviceListener) {
        HelperLog.i(TAG, String.format("remove listener: %s", onDeviceListener));
        if (onDeviceListener != null
                && mOnLoginListenerArray.get(onDeviceListener.hashCode()) != null) {
            mOnLoginListenerArray.remove(onDeviceListener.hashCode());
        }
    }

    /**
     * Runs on the caller's thread, which is the main thread for the family-list path. Listeners
     * are called in ascending hashCode order.
     */
    private void notifyLoginSuccess() {
        int size = mOnLoginListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogin();
        }
    }

    /**
     * A single login(String, ...) reaches listeners here twice: once from login itself and once
     * from GetSessionCallBackEvent. UpdateSessionCallBackEvent also calls it.
     */
    private void notifyLogging() {
        int size = mOnLoginListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogging();
        }
    }

    /**
     * Called for every failed login step: session, login event, family fetch and an empty family
     * list. On each of those paths logout(true) follows.
     */
    private void notifyLoginFailed(Error error) {
        int size = mOnLoginListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onError(error);
        }
    }

    public void addOnLogoutListener(OnLogoutListener onDeviceListener) {
        HelperLog.d(TAG, String.format("add listener: %s", onDeviceListener));
        if (onDeviceListener != null
                && mOnLogOutListenerArray.get(onDeviceListener.hashCode()) == null) {
            mOnLogOutListenerArray.put(onDeviceListener.hashCode(), onDeviceListener);
        }
    }

    public void removeOnLogoutListener(OnLogoutListener onDeviceListener) {
        HelperLog.i(TAG, String.format("remove listener: %s", onDeviceListener));
        if (onDeviceListener != null
                && mOnLogOutListenerArray.get(onDeviceListener.hashCode()) != null) {
            mOnLogOutListenerArray.remove(onDeviceListener.hashCode());
        }
    }

    /**
     * Only NotifyLogoutEvent calls this. logout(boolean) changes the state without telling these
     * listeners.
     */
    private void notifyLogout(boolean isKickedOut) {
        int size = mOnLogOutListenerArray.size();
        for (int i = 0; i < size; i++) {
            mOnLogOutListenerArray.valueAt(i).onLogout(isKickedOut);
        }
    }

    /**
     * The three checks read the single volatile status field, so exactly one of them is true at
     * any moment.
     */
    public boolean isLogin() {
        return mLoginStatus == LoginStatus.LOGGED_IN;
    }

    public boolean isLogging() {
        return mLoginStatus == LoginStatus.LOGGING;
    }

    public boolean isLogout() {
        return mLoginStatus == LoginStatus.LOGGED_OUT;
    }

    /**
     * Every write to mLoginStatus after its declaration goes through here.
     */
    private void setLoginStatus(LoginStatus loginStatus) {
        mLoginStatus = loginStatus;
    }

    /**
     * onLogging can fire more than once for one attempt. onLogin and onError end the attempt.
     */
    public interface OnLoginListener {
        void onLogging();

        void onLogin();

        void onError(Error error);
    }

    public interface OnLogoutListener {
        /**
         * 注销
         *
         * @param isKickedOut true : 被挤下线,false : 主动退出
         */
        void onLogout(boolean isKickedOut);
    }

    public interface OnGetSceneListCallBack {
        void onComplete(List<GWSceneBean> sceneBeanList);

        void onError(Error error);
    }

    public interface OnGetDeviceListCallBack {
        void onComplete(List<SLKDeviceBean> tempDeviceList);

        void onError(Error error);
    }

    public interface OnGetFamilyListCallBack {
        void onComplete(List<GWFamilyBean> familyList);

        void onError(Error error);
    }

    public interface OnGetSubDeviceListCallBack {
        void onComplete(List<GWSubDeviceBean> subDeviceBeen);

        void onError(Error error);
    }

    public interface OnGetSubDeviceCallBack {
        void onComplete(GWSubDeviceBean subDeviceBeen);

        void onError(Error error);
    }

    public interface OnGetDomainListCallBack {
        void onComplete(List<GWDomainBean> domainBeanList);

        void onError(Error error);
    }

    public interface OnGetDomainDeviceListCallBack {
        void onComplete(List<GWDomainBean.GWDomainDevice> domainDeviceList);

        void onError(Error error);
    }

    /**
     * Kept in mOnLoginCallBack. Each login attempt calls onComplete or onError at most once before
     * the field is nulled.
     */
    public interface OnLoginCallBack {
        void onComplete();

        void onError(Error error);
    }

    public interface OnExecuteSceneCallBack {
        void onComplete();

        void onError(Error error);
    }

    public interface OnSetGatewayEnabledCallBack {
        void onComplete();

        void onError(Error error);
    }

    /**
     * onQRCodeGet fires first, with the QR text, while the background step still waits on
     * confirmLoginReturn. onComplete, with the confirmed syncid, or onError follows. All three run
     * on the main thread.
     */
    public interface OnQRCodeGetCallBack {
        void onQRCodeGet(String qrCode);

        void onComplete(String syncId);

        void onError(Error error);
    }

    /**
     * Used by both executeSubDeviceControl overloads. onComplete carries no data.
     */
    public interface OnCallBack {
        void onComplete();

        void onError(Error error);
    }

    /**
     * The second argument passed to the adapter is fixed at 2. The raw reply is unescaped,
     * URL-decoded and parsed, and each entry becomes a GWSceneBean of id, type and name. On error
     * the callback gets onError, never a partial list.
     */
    public void getSceneList(String gatewayId, OnGetSceneListCallBack callBack) {
        List<GWSceneBean> list = new ArrayList<>();
        List<GWSceneBean> finalList = list;

        new AsyncTask<Void, Void, Error>() {
            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);
                if (callBack != null) {
                    if (error == null) {
                        callBack.onComplete(finalList);
                    } else {
                        callBack.onError(error);
                    }
                }
            }

            @Override
            protected Error doInBackground(Void... params) {
                try {
                    GatewaySLKAdapter.PostResult sceneListResult =
                            mGatewaySLKAdapter.getSceneList(gatewayId, 2);

                    if (!sceneListResult.isSuccess()) {
                        HelperLog.e(TAG, String.format("get scene list failed:%s", sceneListResult.getError()));
                        return sceneListResult.getError();
                    }

                    // escape stray '%' so that URL decoding does not fail
                    String str = sceneListResult.getRawData();
                    // Example: "50% off%20now" becomes "50%25 off%20now", which the decode below
                    // turns into "50% off now". Valid escapes such as "%20" are left as they are.
                    str = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    // The one-argument URLDecoder.decode uses the platform default charset and
                    // also turns every '+' into a space, so "a+b" becomes "a b" before the JSON is
                    // parsed.
                    str = URLDecoder.decode(str);
                    HelperLog.i(TAG, String.format("get scene list success:%s", str));

                    HttpResultResolver<SceneList> sceneResultResolver = new JsonResolverB2B<>(SceneList.class);
                    if (!sceneResultResolver.isSuccess()){
                        return ErrorCode.createError(sceneResultResolver.getErrorCode());
                    }
                    SceneList sceneList = sceneResultResolver.resolverHttpRespData(str);

                    // A null scene_list gives success with an empty list.
                    if (sceneList.getScene_list() != null) {
                        for (SceneList.Container container : sceneList.getScene_list()) {
                            // A container whose info is null throws NullPointerException here,
                            // which the catch below reports as error -1.
                            GWSceneBean bean = new GWSceneBean(
                                    container.getSceneid(), container.getInfo().getsType(), container.getInfo().getsName());
                            finalList.add(bean);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return new Error(-1, e.getMessage());
                }

                return null;
            }
        }.execute();
    }

    /**
     * Fetches through DeviceSLKAdapter and wraps each returned Bundle as an SLKDeviceBean, keeping
     * the adapter's order. callBack is used without a null check, so it must not be null.
     */
    public void getDeviceList(String gatewayId, final OnGetDeviceListCallBack callBack) {

        HelperLog.d(TAG, String.format("get device list from server. callBack =%s",callBack));
        mDeviceSLKAdapter.getDeviceListB2B(gatewayId, new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> data) {
                HelperLog.i(TAG, String.format("getDeviceListB2B  success! data = %s", data.toString()));

                List<SLKDeviceBean> list = new ArrayList<>();
                for (Bundle bundle : data){
                    SLKDeviceBean bean = new SLKDeviceBean(bundle);
                    list.add(bean);
                }

                callBack.onComplete(list);
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                // The adapter's code and message are copied unchanged into the Error given to the
                // caller.
                HelperLog.i(TAG, String.format("getDeviceListB2B  failed = %s",errMsg));

                callBack.onError(new Error(errMsg.getErrorCode(),errMsg.getErrorMessage()));
            }
        });
    }

    /**
     * Fetches the node list, then asks for each node's status one by one on the same background
     * thread. For N nodes that is N+1 requests in sequence.
     */
    public void getSubDeviceList(final String gatewayId, final OnGetSubDeviceListCallBack callback) {
        List<GWSubDeviceBean> listDst = new ArrayList<>();

        new AsyncTask<Void, Void, Error>() {

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callback != null) {
                    if (error == null) {
                        callback.onComplete(listDst);

                    } else {
                        callback.onError(error);
                    }
                }
            }

            @Override
            protected Error doInBackground(Void... params) {
                try {
                    GatewaySLKAdapter.PostResult subDevice = mGatewaySLKAdapter.getSubDeviceList(gatewayId);
                    if (!subDevice.isSuccess()) {
                        HelperLog.e(TAG, String.format("getSubDeviceList failed:%s", subDevice.getError()));
                        // The adapter error is rebuilt as code -1 with its toString text, unlike
                        // getSceneList, which passes the adapter's Error through.
                        return new Error(-1, subDevice.getError().toString());
                    }

                    HelperLog.i(TAG, String.format("getSubDeviceList success:%s", subDevice.getRawData()));
                    HttpResultResolver<SubDeviceList> subDeviceListResolver = new JsonResolverB2B<>(SubDeviceList.class);
                    SubDeviceList subDeviceList = subDeviceListResolver.resolverHttpRespData(subDevice.getRawData());

                    List<SubDeviceList.nlist> lisstSrc = subDeviceList.getList();
                    // A null or empty node list gives success with an empty list.
                    if (lisstSrc != null && lisstSrc.size() > 0) {

                        for (SubDeviceList.nlist item : lisstSrc) {
                            final GWSubDeviceBean temp = new GWSubDeviceBean(gatewayId);
                            temp.setNodeId(item.nodeid);
                            // A node whose nodeinfo is null throws here, and the catch fails the
                            // whole fetch with -1.
                            temp.setDeviceName(item.nodeinfo.deviceName);
                            temp.setModelId(item.nodeinfo.modelid);
                            temp.setNodeName(item.nodeinfo.nodename);

                            // 获取子设备状态
                            GWSubDeviceBean deviceStatus = getSubDeviceStatusSync(gatewayId, item.nodeid, item.nodeinfo.modelid);
                            // A failed status lookup still adds the node, just without guard,
                            // status or endpoint data. For example, with 3 nodes and one lookup
                            // failing, the caller gets 3 beans and one of them has no status.
                            if (deviceStatus!= null){
                                temp.setGuard(deviceStatus.getGuard());
                                temp.setStatus(deviceStatus.getStatus());
                                temp.setEndList(deviceStatus.getEndList());
                            }

                            listDst.add(temp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Error(-1, e.getMessage());
                }

                return null;
            }
        }.execute();
    }

    /**
     * Wraps getSubDeviceStatusSync. Every failure inside it, whether adapter error, parse error or
     * exception, becomes the same fixed -1 message, and the cause is left only in the log.
     */
    public void getSubDeviceStatus(final String gatewayId, final String nodeId, final String modelId, final OnGetSubDeviceCallBack callback) {
        new AsyncTask<Void, Void, Error>() {
            private GWSubDeviceBean subDeviceBean;

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callback != null) {
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onComplete(subDeviceBean);
                    }
                }
            }

            @Override
            protected Error doInBackground(Void... params) {
                subDeviceBean = getSubDeviceStatusSync(gatewayId, nodeId, modelId);
                if (subDeviceBean == null) {
                    return new Error(-1, "get sub device status failed");
                }

                return null;
            }
        }.execute();
    }

    /**
     * Sends one endpoint's onOff and zoneStatus to the node. An adapter failure is passed through
     * as its own Error, and an exception becomes -1.
     */
    public void executeSubDeviceControl(final String gatewayId, final String nodeId, final String modelId, final int endpoint,
                                        final int onOff, final int zoneStatus, final OnCallBack callback) {
        new AsyncTask<Void, Void, Error>() {

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callback != null) {
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onComplete();
                    }
                }
            }

            @Override
            protected Error doInBackground(Void... params) {
                try {
                    GatewaySLKAdapter.PostResult controlResult = mGatewaySLKAdapter.setSubDeviceControl(gatewayId, nodeId, endpoint, onOff, zoneStatus);
                    if (!controlResult.isSuccess()) {
                        return controlResult.getError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Error(-1, e.getMessage());
                }

                return null;
            }
        }.execute();
    }

    /**
     * Sends several endpoints in one request, taking the endpoint, onOff and zoneStatus values
     * from each EndList entry. Errors are mapped as in the single-endpoint overload.
     */
    private void executeSubDeviceControl(final String gatewayId, final String nodeId, final String modelId,
                                         final List<GWSubDeviceBean.EndList> endList, final OnCallBack callback) {
        new AsyncTask<Void, Void, Error>() {

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callback != null) {
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onComplete();
                    }
                }
            }

            @Override
            protected Error doInBackground(Void... params) {
                try {
                    GatewaySLKAdapter.PostResult controlResult = mGatewaySLKAdapter.executeSubDeviceControl(gatewayId, nodeId, endList);
                    if (!controlResult.isSuccess()) {
                        return controlResult.getError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Error(-1, e.getMessage());
                }

                return null;
            }
        }.execute();
    }

    /**
     * Blocks on the network, so it must run off the main thread. Both callers use it from
     * doInBackground. It returns null on adapter failure or on any exception while parsing.
     */
    private GWSubDeviceBean getSubDeviceStatusSync(final String gatewayId, final String nodeId, final String modelId) {
        try {
            // 获取子设备状态
            GatewaySLKAdapter.PostResult statusResult = mGatewaySLKAdapter.getSubDeviceStatus(gatewayId, nodeId, modelId);
            if (statusResult.isSuccess()) {
                HttpResultResolver<SubDeviceStatus> subDeviceStatusResolver = new JsonResolverB2B<>(SubDeviceStatus.class);
                SubDeviceStatus subDeviceStatus = subDeviceStatusResolver.resolverHttpRespData(statusResult.getRawData());

                // 保存到子设备模型中
                final GWSubDeviceBean subDeviceBean = new GWSubDeviceBean(gatewayId);
                subDeviceBean.setModelId(subDeviceStatus.getModelId());
                subDeviceBean.setNodeId(subDeviceStatus.getNodeId());
                subDeviceBean.setGuard(subDeviceStatus.getGuard());
                subDeviceBean.setStatus(subDeviceStatus.getStatus());

                List<SubDeviceStatus.endlist> list = subDeviceStatus.getEndlist();
                // Endpoint data is set only when present. For two entries the bean gets two
                // EndList objects, each holding endpoint, onOff and zoneStatus. A missing or empty
                // endlist leaves the bean's list unset.
                if (list != null && list.size() > 0) {

                    List<GWSubDeviceBean.EndList> endList = new ArrayList<>();
                    for (SubDeviceStatus.endlist item : list) {
                        // An entry whose event is null throws here, and the whole lookup then
                        // returns null.
                        GWSubDeviceBean.EndList temp = new GWSubDeviceBean.EndList(item.getEndpoint(), item.getEvent().getOnOff(), item.getEvent().getZoneStatus());
                        endList.add(temp);
                    }

                    subDeviceBean.setEndList(endList);
                }

                return subDeviceBean;

            } else {
                HelperLog.e(TAG, String.format("getSubDeviceStatusSync failed:%s", statusResult.getError()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns each domain in the reply into a GWDomainBean of id and name, in reply order.
     */
    public void getDomainList(final String familyId, final OnGetDomainListCallBack callback) {
        final List<GWDomainBean> domainList = new ArrayList<>();

        new AsyncTask<Void, Void, Error>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                domainList.clear();
            }

            @Override
            protected Error doInBackground(Void... params) {
                Error error = null;

                try {
                    GatewaySLKAdapter.PostResult getDomainResult = mGatewaySLKAdapter.getDomainList(familyId);
                    if (!getDomainResult.isSuccess()) {
                        error = new Error(-1, getDomainResult.getError().toString());
                        return error;
                    }

                    HttpResultResolver<DomainList> domainListResolver = new JsonResolverB2B<>(DomainList.class);
                    DomainList domainListObj = domainListResolver.resolverHttpRespData(getDomainResult.getRawData());
                    // A null list in the reply throws NullPointerException, which the catch
                    // reports as error -1.
                    for (DomainList.Domain item : domainListObj.getList()) {
                        GWDomainBean gwDomainBean = new GWDomainBean(item.getID(), item.getName());
                        domainList.add(gwDomainBean);
                    }

                } catch (Exception e) {
                    HelperLog.e(TAG, e.getMessage());
                    error = new Error(-1, e.getMessage());
                    return error;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callback != null) {
                    if (error == null) {
                        // 通知调用者
                        callback.onComplete(domainList);

                    } else {
                        callback.onError(error);
                    }
                }
            }
        }.execute();
    }

    /**
     * Collects each device of one domain, as device id, domain id, house id and node type. A null
     * or empty reply list gives success with no devices.
     */
    public void getDomainDeviceList(final String domainId, final String familyId, final OnGetDomainDeviceListCallBack callback) {
        final List<GWDomainBean.GWDomainDevice> domainDevices = new ArrayList<>();

        new AsyncTask<Void, Void, Error>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Error doInBackground(Void... params) {
                Error error = null;

                try {
                    GatewaySLKAdapter.PostResult getDomainDeviceResult = mGatewaySLKAdapter.getDomainDeviceList(domainId, familyId);
                    if (!getDomainDeviceResult.isSuccess()) {
                        error = new Error(-1, getDomainDeviceResult.getError().toString());
                        return error;
                    }

                    HelperLog.i(TAG, String.format("getDomainDeviceList success:%s",
                            getDomainDeviceResult.getRawData()));

                    HttpResultResolver<DomainDeviceList> domainDeviceListResolver = new JsonResolverB2B<>(DomainDeviceList.class);
                    DomainDeviceList domainDeviceList = domainDeviceListResolver.resolverHttpRespData(getDomainDeviceResult.getRawData());
                    List<DomainDeviceList.DomainDevice> listTemp = domainDeviceList.getDevicesList();
                    if (listTemp != null && listTemp.size() > 0) {
                        for (DomainDeviceList.DomainDevice item : listTemp) {
                            GWDomainBean.GWDomainDevice domainDevice = new GWDomainBean.GWDomainDevice(item.getDevId(),
                                    item.getDomainId(), item.getHouseId(), item.getNodeType());
                            domainDevices.add(domainDevice);
                        }
                    }

                } catch (Exception e) {
                    HelperLog.e(TAG, e.getMessage());
                    error = new Error(-1, e.getMessage());
                    return error;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callback != null) {
                    if (error == null) {
                        // 通知调用者
                        callback.onComplete(domainDevices);

                    } else {
                        callback.onError(error);
                    }
                }
            }
        }.execute();
    }


    /**
     * For each house it reads the gateway, then the gateway's status, so each house costs two
     * requests after the home-list request. A failed gateway lookup ends the whole fetch, while a
     * failed status lookup only marks that gateway offline.
     */
    public void getFamilyListFromServer(OnGetFamilyListCallBack callBack) {


        new AsyncTask<Void, Void, Error>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cleared on the main thread before the background work starts. Until it finishes,
                // getFamilyListFromLocal returns a partly filled list.
                mFamilyList.clear();
            }

            @Override
            protected Error doInBackground(Void... par) {
                Error error = null;

                try {
                    GatewaySLKAdapter.PostResult getHomeListResult = mGatewaySLKAdapter.getFamilyList();
                    if (!getHomeListResult.isSuccess()) {
                        HelperLog.e(TAG, String.format("get gateway list failed:%s", getHomeListResult.getError()));
                        return getHomeListResult.getError();
                    }

                    HelperLog.i(TAG, String.format("get gateway list success:%s",
                            getHomeListResult.getRawData()));

                    HttpResultResolver<HomeList> homeListResolver = new JsonResolverB2B<>(HomeList.class);
                    HomeList homeList = homeListResolver.resolverHttpRespData(getHomeListResult.getRawData());
                    if (!homeListResolver.isSuccess()) {
                        return ErrorCode.createError(homeListResolver.getErrorCode());
                    }

                    // get home info
                    if (homeList.getHouseinfos() == null || homeList.getHouseinfos().size() == 0) {
                        return null;
                    }

                    for (HomeList.Container container : homeList.getHouseinfos()) {
                        GWFamilyBean familyBean = new GWFamilyBean();
                        familyBean.setFamilyId(container.getHouseid());
                        familyBean.setFamilyName(container.getHousename());
                        familyBean.setUserId(container.getUserid());

                        GatewaySLKAdapter.PostResult getGWResult = mGatewaySLKAdapter.getGateway(familyBean.getFamilyId());
                        if (!getGWResult.isSuccess()) {
                            HelperLog.e(TAG, String.format("get gateway failed:%s", getGWResult.getError()));

                            // Houses added before this one stay in mFamilyList, but the caller
                            // only gets onError.
                            return getGWResult.getError();
                        }

                        HelperLog.i(TAG, String.format("get gateway info success:%s",
                                getGWResult.getRawData()));

                        HttpResultResolver<GatewayBean> gatewayBeanResolver = new JsonResolverB2B<>(GatewayBean.class);
                        GatewayBean gatewayBeanResult = gatewayBeanResolver.resolverHttpRespData(getGWResult.getRawData());
                        if (!gatewayBeanResolver.isSuccess()) {

                            return ErrorCode.createError(gatewayBeanResolver.getErrorCode());
                        }

                        GWBean gatewayBean = new GWBean();
                        gatewayBean.setGatewayId(gatewayBeanResult.getGatewayid());
                        gatewayBean.setGatewayName(gatewayBeanResult.getGatewayname());
                        gatewayBean.setFamilyId(familyBean.getFamilyId());

                        // 增加属性
                        GatewaySLKAdapter.PostResult gatewayStatusResult = mGatewaySLKAdapter
                                .transport(gatewayBean.getGatewayId(), "/gateway/get_status");
                        if (!gatewayStatusResult.isSuccess()) {
                            HelperLog.e(TAG, String.format("get gateway status failed:%s", gatewayStatusResult.getError()));
                            // 如果获取状态失败，则默认为不在线
                            gatewayBean.setDefending(false);
                            gatewayBean.setSubDeviceCount(0);
                            gatewayBean.setOnline(false);

                        } else {
                            HelperLog.i(TAG, String.format("get gateway status success:%s",
                                    gatewayStatusResult.getRawData()));

                            HttpResultResolver<GateWayStatusBean> gatewayStatusResolver = new JsonResolverB2B<>(GateWayStatusBean.class);
                            GateWayStatusBean gateWayStatusBeanBean = gatewayStatusResolver.resolverHttpRespData(gatewayStatusResult.getRawData());
                            // Example: guard 1 and devnum 4 give defending true, count 4 and
                            // online true. A status reply the resolver rejects gives false, 0 and
                            // false, the same as a failed request.
                            gatewayBean.setDefending(gatewayStatusResolver.isSuccess() ? (gateWayStatusBeanBean.getGuard() == 1) : false);
                            gatewayBean.setSubDeviceCount(gatewayStatusResolver.isSuccess() ? gateWayStatusBeanBean.getDevnum() : 0);
                            gatewayBean.setOnline(gatewayStatusResolver.isSuccess());
                        }

                        familyBean.setGatewayBean(gatewayBean);
                        mFamilyList.add(familyBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HelperLog.e(TAG, e.getMessage());

                    error = new Error(-1, e.getMessage());
                    return error;
                }

                return error;
            }

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callBack != null) {
                    if (error == null) {
                        // 通知调用者
                        callBack.onComplete(mFamilyList);

                    } else {
                        callBack.onError(error);
                    }
                }

            }
        }.execute();
    }

    /**
     * Returns the live shared list. It is empty before the first fetch and is cleared at the start
     * of each later fetch.
     */
    public List<GWFamilyBean> getFamilyListFromLocal() {
        return mFamilyList;
    }

    public void executeScene(int sceneId, String gatewayId, OnExecuteSceneCallBack callBack) {
        HelperLog.i(TAG, String.format("start execute scene : sceneId = %s | gatewayId = %s", sceneId, gatewayId));
        // Passes sceneId, gatewayId and callBack straight to the adapter. There is no login-state
        // check here.
        mGatewaySLKAdapter.executeScene(sceneId, gatewayId, callBack);
    }

    /**
     * Asks the server for a syncid using the MAC and otherId, publishes the QR text, then waits on
     * confirmLoginReturn for that syncid. Any error stops the task, and onError follows.
     */
    public void requestQRCode(final OnQRCodeGetCallBack callBack) {
        AsyncTask<Void, String, Error> requestAsyncTask = new AsyncTask<Void, String, Error>() {

            private String mSyncId;

            @Override
            protected Error doInBackground(Void... params) {
                Error error = null;

                try {

                    GatewaySLKAdapter.PostResult getIDResult = mGatewaySLKAdapter.getSyncId(mMAC, mOtherId);

                    if (!getIDResult.isSuccess()) {
                        return getIDResult.getError();
                    }

                    HttpResultResolver<AppUserIdGet> idGetResolver = new JsonResolverB2B<>(AppUserIdGet.class);
                    if (!idGetResolver.isSuccess()) {
                        return ErrorCode.createError(idGetResolver.getErrorCode());
                    }
                    AppUserIdGet appUserIdGet = idGetResolver.resolverHttpRespData(getIDResult.getRawData());
                    String qrCode = String.format("%s:%s", QRCODE_HEAD, appUserIdGet.getSyncid());
                    HelperLog.d(TAG, String.format("request qrcode success :%s", qrCode));
                    // onProgressUpdate delivers this on the main thread while the background
                    // thread goes on to the confirm request.
                    publishProgress(qrCode);

                    GatewaySLKAdapter.PostResult result =
                            mGatewaySLKAdapter.confirmLoginReturn(appUserIdGet.getSyncid());
                    if (!result.isSuccess()) {
                        return result.getError();
                    }

                    HttpResultResolver<AppUserConfirmReturn> jsonResolver
                            = new JsonResolverB2B<>(AppUserConfirmReturn.class);
                    if (!jsonResolver.isSuccess()) {
                        return ErrorCode.createError(jsonResolver.getErrorCode());
                    }

                    AppUserConfirmReturn returnResult = jsonResolver.resolverHttpRespData(result.getRawData());

                    // The syncid given to onComplete comes from the confirm reply, not from the
                    // first request.
                    mSyncId = returnResult.getSyncid();

                } catch (Exception e) {
                    HelperLog.e(TAG, e.getMessage());

                    error = new Error(-1, e.getMessage());
                    return error;
                }

                return error;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                if (callBack != null) {
                    callBack.onQRCodeGet(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Error error) {
                super.onPostExecute(error);

                if (callBack != null) {
                    if (error == null) {
                        callBack.onComplete(mSyncId);
                    } else {
                        callBack.onError(error);
                    }
                }
            }
        };

        // The other AsyncTasks here use execute(), which on current Android runs them one at a
        // time. This pool keeps the confirm wait from queuing behind them or holding them up.
        requestAsyncTask.executeOnExecutor(ThreadCache.getCacheThreadPool());
    }

    /**
     * Refused without any callback while already LOGGING, but not when LOGGED_IN. Otherwise it
     * sets LOGGING, tells listeners, stores the callback and asks the adapter for a session, whose
     * result arrives as GetSessionCallBackEvent.
     */
    public void login(String syncId, OnLoginCallBack callBack) {

        if (mLoginStatus == LoginStatus.LOGGING) {
            HelperLog.e(TAG, "logging,could not call login()");
            return;
        }

        setLoginStatus(LoginStatus.LOGGING);
        notifyLogging();
        // The callback is stored before the adapter request, so a session or login event that
        // arrives quickly still finds it.
        mOnLoginCallBack = callBack;
        mGatewaySLKAdapter.getSession(syncId, mOtherId, mMAC);

    }

    /**
     * Sets LOGGED_OUT, as the adapter posts no NotifyLogoutEvent for this logout; a failed login
     * ends here too, so a later login() is not refused as still LOGGING. With needClearLoginInfo
     * true, every saved credential and otherid is removed.
     */
    public void logout(boolean needClearLoginInfo) {
        HelperLog.d(TAG, String.format("logout,needClearLoginInfo = %s", needClearLoginInfo));

        if (needClearLoginInfo) {
            cleanInfo();
        }

        // The timer stops before the state changes, so no queued refresh can send saved
        // credentials after this logout.
        stopUpdateSession();
        setLoginStatus(LoginStatus.LOGGED_OUT);
        mGatewaySLKAdapter.logout(false);
    }

    /**
     * Only the callback is stored here. It completes when SetGatewayEnabledCallBackEvent arrives.
     */
    public void setDefenceEnabled(String gatewayId, boolean isEnable, OnSetGatewayEnabledCallBack callBack) {
        mOnSetGatewayEnabledCallBack = callBack;
        mGatewaySLKAdapter.setDefenceEnabled(gatewayId, isEnable);
    }

    public void queryDeviceStateByDeviceID(String deviceID, DeviceSLKAdapter.OnGetDeviceStateCallBack callBack) {

        HelperLog.i(TAG, String.format("start query device state by id =%s  | callback = %s", deviceID,callBack));


        // Wraps the caller's callback so that session-invalid and relogin codes first trigger
        // updateSession. That call quietly does nothing if credentials are missing. A null
        // callBack is allowed.
        mDeviceSLKAdapter.queryDeviceStateByDeviceID(deviceID, new DeviceSLKAdapter.OnGetDeviceStateCallBack() {
            @Override
            public void onComplete(Map map) {
                if (callBack != null)
                    callBack.onComplete(map);
            }

            @Override
            public void onError(Error error) {
                if (isSessionInvalidError(error.getCode())) {
                    updateSession();
                }
                if (callBack != null)
                    callBack.onError(error);
            }
        });

    }

    public Map queryDeviceStateByDeviceID(String deviceID) {
        HelperLog.i(TAG, String.format("start query device state by id =%s", deviceID));

        // The synchronous form does no session refresh on failure and returns whatever the adapter
        // returns.
        return mDeviceSLKAdapter.queryDeviceStateByDeviceID(deviceID);
    }

    public void updateDeviceStateByDeviceID(String deviceID, Map stateMap, DeviceSLKAdapter.OnGetDeviceStateCallBack callBack) {

        HelperLog.i(TAG, String.format("start update device state by id =%s  | callback = %s", deviceID,callBack));

        // Same wrapping as the query: session errors first trigger updateSession, then the error
        // goes to the caller.
        mDeviceSLKAdapter.updateDeviceStateByDeviceID(deviceID, stateMap, new DeviceSLKAdapter.OnGetDeviceStateCallBack() {
            @Override
            public void onComplete(Map map) {
                if (callBack != null)
                    callBack.onComplete(map);
            }

            @Override
            public void onError(Error error) {
                if (isSessionInvalidError(error.getCode())) {
                    updateSession();
                }
                if (callBack != null)
                    callBack.onError(error);
            }
        });


    }

    private boolean isSessionInvalidError(int errorCode) {
        // These two server codes count as an expired session. Every error path that refreshes the
        // session goes through this check.
        return errorCode == ErrorCode.ERROR_SERVER_CODE_SESSION_INVALID || errorCode == ErrorCode.ERROR_SERVER_CODE_LOGIN_ACCOUNT_RELOGIN;
    }

    /**
     * Returns null or empty when nothing was saved or after cleanInfo, and updateSession treats
     * either as missing.
     */
    private String getSavedSyncId() {
        return (String) SharedPreferencesUtils.getInstance()
                .getValue(KEY_SP_NAME, KEY_SP_SYNC_ID);
    }

    private void saveSyncId(String syncid) {
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_SP_SYNC_ID, syncid);
    }

    private String getSavedSessionId() {
        return (String) SharedPreferencesUtils.getInstance()
                .getValue(KEY_SP_NAME, KEY_SP_SESSION_ID);
    }

    private void saveSessionId(String session) {
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_SP_SESSION_ID, session);
    }

    private String getSavedUserId() {
        return (String) SharedPreferencesUtils.getInstance().getValue(KEY_SP_NAME, KEY_SP_USER_ID);
    }

    private void saveUserId(String userId) {
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_SP_USER_ID, userId);

    }

    private String getSavedAccessToken() {
        return (String) SharedPreferencesUtils.getInstance()
                .getValue(KEY_SP_NAME, KEY_SP_ACCESS_TOKEN);
    }

    private void saveAccessToken(String accessToken) {
        SharedPreferencesUtils.getInstance()
                .setValue(KEY_SP_NAME, KEY_SP_ACCESS_TOKEN, accessToken);
    }

    /**
     * Clears the whole "login_info" store, including otherid. mOtherId in memory keeps its value
     * until initialize runs again.
     */
    private void cleanInfo() {
        HelperLog.d(TAG, "clean info");
        SharedPreferencesUtils.getInstance().clear(KEY_SP_NAME);
    }

    /**
     * A one-shot callback: it is nulled after the first event. An event that arrives while no
     * callback is set is only logged.
     */
    public void onEvent(DeviceSLKAdapter.GetDeviceListB2BEvent event) {

        HelperLog.d(TAG, String.format("get gate way device list event : %s", event.toString()));
        if (mOnGetDeviceListCallBack != null) {
            if (event.isSuccess()) {
                mOnGetDeviceListCallBack.onComplete(event.getDeviceList());
            } else {
                mOnGetDeviceListCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
            }
            mOnGetDeviceListCallBack = null;
        }
    }

    /**
     * On success the four credentials are saved before the family fetch, so a refresh can use
     * them. Every failure path ends in logout(true), which clears them again.
     */
    public void onEvent(GatewaySLKAdapter.LoginCallBackEvent event) {
        HelperLog.d(TAG, String.format("get login event : %s", event.toString()));

        if (event.isSuccess()) {
            saveSyncId(event.getSyncId());
            saveSessionId(event.getSessionId());
            saveAccessToken(event.getAccessToken());
            saveUserId(event.getUserId());

            getFamilyListFromServer(new OnGetFamilyListCallBack() {
                @Override
                public void onComplete(List<GWFamilyBean> familyList) {
                    // An empty family list fails the login: the same code-2 error goes to
                    // listeners and the callback, and the freshly saved credentials are cleared.
                    if (familyList.isEmpty()) {
                        notifyLoginFailed(ErrorCode.createError(2));

                        if (mOnLoginCallBack != null) {
                            mOnLoginCallBack.onError(ErrorCode.createError(2));
                            mOnLoginCallBack = null;
                        }

                        logout(true);
                    } else {

                        for (GWFamilyBean familyBean : familyList) {
                            HelperLog.i(TAG, familyBean.toString());
                        }

                        // The state is set before listeners and the callback run, so isLogin() is
                        // already true inside them.
                        setLoginStatus(LoginStatus.LOGGED_IN);
                        notifyLoginSuccess();

                        if (mOnLoginCallBack != null) {
                            mOnLoginCallBack.onComplete();
                            mOnLoginCallBack = null;
                        }
                        // The refresh loop starts only after a successful login with at least one
                        // family.
                        startUpdateSession();
                    }
                }

                @Override
                public void onError(Error error) {
                    notifyLoginFailed(error);
                    if (mOnLoginCallBack != null) {
                        mOnLoginCallBack.onError(error);
                        mOnLoginCallBack = null;
                    }
                    logout(true);
                }
            });

        } else {
            notifyLoginFailed(new Error(event.getErrorCode(), event.getErrorMessage()));
            if (mOnLoginCallBack != null) {
                mOnLoginCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
                mOnLoginCallBack = null;
            }

            logout(true);
        }

    }

    public void onEvent(GatewaySLKAdapter.NotifyLogoutEvent event) {
        HelperLog.d(TAG, String.format("get notify logout event : %s", event.toString()));

        // The state is set first, so listeners see isLogout() true. Saved data is cleared only
        // when the user was kicked out, not on a voluntary logout.
        setLoginStatus(LoginStatus.LOGGED_OUT);
        if (event.isKickedOut()) {
            cleanInfo();
        }
        notifyLogout(event.isKickedOut());
    }

    public void onEvent(GatewaySLKAdapter.ExecuteSceneCallBackEvent event) {
        HelperLog.d(TAG, String.format("get execute scene event : %s", event.toString()));

        // The stored callback is nulled at the end whatever the outcome, so it fires at most once.
        if (event.isSuccess()) {
            if (mOnExecuteSceneCallBack != null) {
                mOnExecuteSceneCallBack.onComplete();
            }
        } else {
            if (isSessionInvalidError(event.getErrorCode())) {
                updateSession();
            }

            if (mOnExecuteSceneCallBack != null) {
                // The Error is rebuilt from the code alone through ErrorCode.createError, so the
                // event's own message is not passed on.
                mOnExecuteSceneCallBack.onError(ErrorCode.createError(event.getErrorCode()));
            }
        }

        mOnExecuteSceneCallBack = null;
    }

    /**
     * On success, listeners get onLogging a second time, so one login() call produces two
     * onLogging notifications. On failure, listeners and mOnLoginCallBack get the error and the
     * stored login info is cleared.
     */
    public void onEvent(GatewaySLKAdapter.GetSessionCallBackEvent event) {

        HelperLog.d(TAG, String.format("get session event : %s", event.toString()));
        if (event.isSuccess()) {
            notifyLogging();
            // The session values from this event are not saved here. They are saved only when
            // LoginCallBackEvent reports success.
            mGatewaySLKAdapter.loginWithSession(event.getSyncId(), event.getSessionId(),
                    event.getAccessToken(), event.getUserId());

        } else {
            notifyLoginFailed(new Error(event.getErrorCode(), event.getErrorMessage()));
            if (mOnLoginCallBack != null) {
                mOnLoginCallBack.onError(new Error(event.getErrorCode(), event.getErrorMessage()));
                mOnLoginCallBack = null;
            }
            logout(true);
        }

    }

    /**
     * On success it calls loginWithSession without setting LOGGING, so the login state stays what
     * it was. On failure, logout(true) clears the credentials and stops the timer, and login
     * listeners get no onError.
     */
    public void onEvent(GatewaySLKAdapter.UpdateSessionCallBackEvent event) {

        HelperLog.d(TAG, String.format("get update session event : %s", event.toString()));

        if (event.isSuccess()) {
            notifyLogging();
            mGatewaySLKAdapter.loginWithSession(event.getSyncId(), event.getSessionId(),
                    event.getAccessToken(), event.getUserId());

        } else {
            logout(true);
        }
    }

    public void onEvent(GatewaySLKAdapter.SetGatewayEnabledCallBackEvent event) {
        HelperLog.d(TAG, String.format("get set gateway enabled event : %s", event.toString()));

        // Same pattern as the scene event: a session-invalid code first triggers updateSession,
        // the error is rebuilt from its code, and the callback is nulled afterwards.
        if (event.isSuccess()) {
            if (mOnSetGatewayEnabledCallBack != null) {
                mOnSetGatewayEnabledCallBack.onComplete();
            }
        } else {
            if (isSessionInvalidError(event.getErrorCode())) {
                updateSession();
            }
            if (mOnSetGatewayEnabledCallBack != null) {
                mOnSetGatewayEnabledCallBack.onError(ErrorCode.createError(event.getErrorCode()));
            }
        }

        mOnSetGatewayEnabledCallBack = null;
    }

    /**
     * Only login(String, ...), the family-list result after login, logout(boolean) and
     * NotifyLogoutEvent move between these states.
     */
    private enum LoginStatus {
        LOGGED_OUT,
        LOGGING,
        LOGGED_IN
    }
}
