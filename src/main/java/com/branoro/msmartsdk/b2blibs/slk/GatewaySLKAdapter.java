/*
 * Wraps a gateway backend's HTTP endpoints for the app. Each request method builds its body with
 * getParams, which adds a msgid made from the current time and the logged-in user's id, merges
 * top-level params, and nests the data map as a JSON object under "data". That body goes to an
 * HttpRequestHelper POST. Synchronous methods return a PostResult read from the response Bundle.
 * Asynchronous ones log the outcome, or report it through GatewayVM or a caller's callback. The
 * user manager field, set by initialize from the constructor, must be in place before any body is
 * built.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.branoro.msmartsdk.access.HttpRequestHelper;
import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionGet;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionUpdate;
import com.branoro.msmartsdk.b2blibs.gateway.http.DefenceSwitch;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each callback event below takes 0L as the last base-constructor argument in both its success and
 * error forms.
 */
public class GatewaySLKAdapter extends BaseSLKAdapter{

    /**
     * Six times TIMEOUT_SHORT.
     */
    public static final int TIMEOUT_LONG = 60000;
    /**
     * Given to setRequestTimeout by the session and scene calls; other requests keep the helper's
     * own default, except confirmLoginReturn, which passes its own literal.
     */
    public static final int TIMEOUT_SHORT = 10000;
    private static final String TAG = GatewaySLKAdapter.class.getSimpleName();

    /**
     * Holds either an error code and message, or the four login values; the two constructors
     * decide which.
     */
    public class LoginCallBackEvent extends BaseAsyncCallBackEvent {

        private String mSyncId;
        private String mSessionId;
        private String mAccessToken;
        private String mUserId;

        public String getSyncId() {
            return mSyncId;
        }

        public String getSessionId() {
            return mSessionId;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        public String getUserId() {
            return mUserId;
        }

        /**
         * Error form: all four getters then return null.
         */
        public LoginCallBackEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        /**
         * Argument order is sync id, session id, token, user id, which differs from the two
         * session events below.
         */
        public LoginCallBackEvent(String syncId, String sessionId, String accessToken, String userId) {
            super(0L);
            mSyncId = syncId;
            mSessionId = sessionId;
            mAccessToken = accessToken;
            mUserId = userId;
        }

        @Override
        public String toString() {
            // Lists each field in order and ends with the base class's toString output.
            final StringBuilder sb = new StringBuilder("LoginCallBackEvent{");
            sb.append(" mSyncId='").append(mSyncId).append("'")
                    .append(" | ")
                    .append(" mSessionId='").append(mSessionId).append("'")
                    .append(" | ")
                    .append(" mAccessToken='").append(mAccessToken).append("'")
                    .append(" | ")
                    .append(" mUserId='").append(mUserId).append("'")
                    .append(" | ")
                    .append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Same shape as UpdateSessionCallBackEvent: an error form and a success form with four
     * strings.
     */
    public class GetSessionCallBackEvent extends BaseAsyncCallBackEvent {

        private String sessionId;
        private String userId;
        private String syncId;
        private String accessToken;

        public GetSessionCallBackEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSyncId() {
            return syncId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        /**
         * Argument order is session id, user id, sync id, token; swapping strings between these
         * event types compiles without error.
         */
        public GetSessionCallBackEvent(String sessionId, String userId, String syncId, String accessToken) {
            super(0L);
            this.sessionId = sessionId;
            this.userId = userId;
            this.syncId = syncId;
            this.accessToken = accessToken;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetSessionCallBackEvent{");
            sb.append(" sessionId='").append(sessionId).append("'")
                    .append(" | ")
                    .append(" userId='").append(userId).append("'")
                    .append(" | ")
                    .append(" syncId='").append(syncId).append("'")
                    .append(" | ")
                    .append(" accessToken='").append(accessToken).append("'")
                    .append(" | ")
                    .append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Error form leaves all four strings null; success form fills them in the order session, user,
     * sync, token.
     */
    public class UpdateSessionCallBackEvent extends BaseAsyncCallBackEvent{

        private String sessionId;
        private String userId;
        private String syncId;
        private String accessToken;

        public UpdateSessionCallBackEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSyncId() {
            return syncId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public UpdateSessionCallBackEvent(String sessionId, String userId, String syncId, String accessToken) {
            super(0L);
            this.sessionId = sessionId;
            this.userId = userId;
            this.syncId = syncId;
            this.accessToken = accessToken;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UpdateSessionCallBackEvent{");
            sb.append(" sessionId='").append(sessionId).append("'")
                    .append(" | ")
                    .append(" userId='").append(userId).append("'")
                    .append(" | ")
                    .append(" syncId='").append(syncId).append("'")
                    .append(" | ")
                    .append(" accessToken='").append(accessToken).append("'")
                    .append(" | ")
                    .append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The no-argument constructor marks success; the two-argument one carries an error.
     */
    public class ExecuteSceneCallBackEvent extends BaseAsyncCallBackEvent {

        public ExecuteSceneCallBackEvent(int errorCode,String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public ExecuteSceneCallBackEvent() {
            super(0L);
        }
    }

    /**
     * Built only by setDefenceEnabled and passed to GatewayVM.onEvent: the no-argument form on
     * success, an error code and message otherwise.
     */
    public class SetGatewayEnabledCallBackEvent extends BaseAsyncCallBackEvent {

        public SetGatewayEnabledCallBackEvent(int errorCode,String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public SetGatewayEnabledCallBackEvent() {
            super(0L);
        }
    }

    /**
     * 登出事件通知
     */
    public static class NotifyLogoutEvent {

        /**
         * Static, unlike the callback events above, so it can be created without an adapter
         * instance; the flag is fixed at construction.
         */
        private boolean isKickedOut;

        public NotifyLogoutEvent(boolean isKickedOut) {
            this.isKickedOut = isKickedOut;
        }

        public boolean isKickedOut() {
            return isKickedOut;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotifyLogoutEvent{");
            sb.append(" isKickedOut=").append(isKickedOut)
                    .append(" | ")
                    .append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Running initialize here means mSmartUserManager is set before any request method can build a
     * body.
     */
    public GatewaySLKAdapter() {
        initialize();
    }

    @Override
    public void initialize() {
        // Base setup runs before the user manager lookup.
        super.initialize();
        // Looked up by the key "user_manager" and cast. getParams, getMsgID and loginWithSession
        // dereference this field, so a null result shows up only when one of them first runs.
        mSmartUserManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("user_manager");
    }

    @Override
    public void onSDKEventNotify(MSmartEvent event) {
    }

    /**
     * Receives the update-session event but takes no action.
     */
    public void onEvent(UpdateSessionCallBackEvent event) {
    }

    /**
     * Logs in through the user manager with the session id, token and user id. Success or failure
     * is written only to the log, and the caller gets no result.
     */
    public void loginWithSession(String syncId,String sessionId,String accessToken,String userId) {
        mSmartUserManager.loginWithSession(sessionId, accessToken, userId, new MSmartCallback() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, "login with session success !");
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("login with session failed :%s", errMsg.toString()));
            }
        });
    }

    /**
     *
     * @param isKickedOut 是否因为被踢下线
     */
    public void logout(boolean isKickedOut) {
        // Only writes the flag to the debug log.
        HelperLog.d(TAG, String.format("logout: isKickedOut = %s", isKickedOut));
    }

    /**
     * Body is {msgid, data:{syncid, userid}}, posted with the caller's session. The access token
     * is set as the data key, and the syncid field is then AES-encoded with that key. The syncid
     * and sessionid fields of the reply are AES-decoded with the app key.
     */
    public void updateSession(String syncId, String session, String userId, String accessToken) {
        HashMap<String,Object> data = new HashMap<>();
        data.put("syncid", syncId);
        data.put("userid", userId);
        // The data key must be set before addBodyDataAESEncodeWithDataKey names the field it
        // encodes.
        new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "sync/app/user/session/update")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setSession(session)
                .setAppIdRequired(true)
                .setBodyData(getParams(null,data))
                .setDataKey(accessToken)
                .addBodyDataAESEncodeWithDataKey("syncid")
                .addAESDecodeWithAppKey("syncid", "sessionid")
                .build().executeAsync(new MSmartDataCallback< String >() {
            @Override
            public void onComplete(String data) {
                try {
                    // Parses the reply into AppUserSessionUpdate; any exception during parsing is
                    // logged with its message.
                    HttpResultResolver< AppUserSessionUpdate > resolver = new JsonResolverB2B<AppUserSessionUpdate>(AppUserSessionUpdate.class);
                    AppUserSessionUpdate update = resolver.resolverHttpRespData(data);
                } catch (Exception e) {
                    HelperLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("update session failed : %s", errMsg.toString()));
            }
        });
    }

    /**
     * Sends topic "/scene/exe" and applianceid at the top level and sceneID inside data, for
     * example {msgid, topic, applianceid, data:{sceneID:3}}. The outcome is only logged.
     */
    public void executeScene(int sceneId,String gatewayId) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("topic", "/scene/exe");
        params.put("applianceid",gatewayId);

        HashMap<String,Object> data = new HashMap<>();
        data.put("sceneID", sceneId);
        new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "transport")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setBodyData(getParams(params,data))
                .build().executeAsync(new MSmartDataCallback< String >() {
            @Override
            public void onComplete(String data) {
                HelperLog.i(TAG, "execute scene success");
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("execute scene failed : %s", errMsg.toString()));
            }
        });
    }

    /**
     * Same request as the overload above. Success calls callBack.onComplete. Failure calls
     * callBack.onError with the SDK error's code, sub code and message. callBack is used without a
     * null check, so it must not be null.
     */
    public void executeScene(int sceneId,String gatewayId, final GatewayVM.OnExecuteSceneCallBack callBack) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("topic", "/scene/exe");
        params.put("applianceid",gatewayId);

        HashMap<String,Object> data = new HashMap<>();
        data.put("sceneID", sceneId);
        new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "transport")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setBodyData(getParams(params,data))
                .build().executeAsync(new MSmartDataCallback< String >() {
            @Override
            public void onComplete(String data) {
                HelperLog.i(TAG, "execute scene success");
                callBack.onComplete();
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("execute scene failed : %s", errMsg.toString()));
                callBack.onError(new Error(errMsg.getErrorCode(),errMsg.getSubErrorCode(),errMsg.getErrorMessage()));
            }
        });
    }

    /**
     * Note the parameter order: sync id, then other id, then mac id. No session is needed, but the
     * app id is. The three data fields are AES-encoded with the app key, and syncid and sessionid
     * in the reply are decoded with it.
     */
    public void getSession(String syncId, String otherId, String macId) {
        HashMap<String,Object> data = new HashMap<>();
        data.put("syncid", syncId);
        data.put("macid", macId);
        data.put("otherid", otherId);
        new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "sync/app/user/session/get")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(false)
                .setAppIdRequired(true)
                .setBodyData(getParams(null,data))
                .addBodyDataAESEncodeWithAppKey("syncid","macid","otherid")
                .addAESDecodeWithAppKey("syncid", "sessionid")
                .build().executeAsync(new MSmartDataCallback< String >() {
            // Parses into AppUserSessionGet; a parse exception is logged.
            @Override
            public void onComplete(String data) {
                try {
                    HttpResultResolver< AppUserSessionGet > getSessionResolver = new JsonResolverB2B<AppUserSessionGet>(AppUserSessionGet.class);
                    AppUserSessionGet get = getSessionResolver.resolverHttpRespData(data);
                } catch (Exception e) {
                    HelperLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("get session failed : %s", errMsg.toString()));
            }
        });
    }

    /**
     * Set in initialize and read whenever a msgid is built, so every request body depends on it.
     */
    private MSmartUserManager mSmartUserManager;

    /**
     * 获取家庭列表
     *
     * @see PostResult
     */
    public PostResult getFamilyList() throws Exception {

        // getParams(null, null) gives a body holding only msgid, with no data key at all. The call
        // blocks until the helper returns.
        Bundle bundle = null;
        bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "house/list")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(null,null))
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * 获取设备区域列表
     *
     * @param familyId 家庭id
     * @see PostResult
     */
    public PostResult getDomainList(String familyId) throws Exception {
        // houseid is a top-level field here, with no data object.
        HashMap<String,Object> param = new HashMap<>();
        param.put("houseid",familyId);

        Bundle bundle = null;
        bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "domain/list")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(param,null))
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * 获取区域下的设备列表
     *
     * @param familyId 家庭id
     * @see PostResult
     */
    public PostResult getDomainDeviceList(String domainId, String familyId) throws Exception {
        // Body is {msgid, houseid, data:{domain_id}}: the house id sits at the top level and the
        // domain id is nested.
        HashMap<String,Object> param = new HashMap<>();
        param.put("houseid",familyId);
        HashMap<String,Object> data = new HashMap<>();
        data.put("domain_id",domainId);
        Bundle bundle = null;
        bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "domain/get_device")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(param,data))
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * 获取网关信息
     *
     * @param familyId 家庭id
     * @see PostResult
     */
    public PostResult getGateway(String familyId) throws Exception {
        // Unlike getDomainList, houseid goes inside data here: {msgid, data:{houseid}}.
        HashMap<String,Object> data = new HashMap<>();
        data.put("houseid", familyId);
        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "gateway/info")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(null,data))
                .build().executeSync();
        return new PostResult(bundle);
    }


    /**
     * 透传无便携数据的控制命令
     *
     * @param gatewayId 网关id
     * @param topic     透传指令的主题名
     * @see PostResult
     */
    public PostResult transport(String gatewayId, String topic) throws Exception {

        // Passes an empty map rather than null, so the body still carries "data":{}; with null,
        // getParams would omit the key.
        HashMap<String,Object> params = new HashMap<>();
        params.put("topic", topic);
        params.put("applianceid",gatewayId);
        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "transport")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(params,new HashMap< String, Object >()))
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * 透传包含便携数据的控制命令
     *
     * @param gatewayId 网关id
     * @param topic     透传指令的主题名
     * @param data      具体的透传便携数据
     * @see PostResult
     */
    public PostResult transport(String gatewayId, String topic, HashMap<String, Object> data) throws Exception {
        // topic and applianceid sit at the top level and data is nested. A null data map drops the
        // "data" key entirely.
        HashMap<String,Object> params = new HashMap<>();
        params.put("topic", topic);
        params.put("applianceid",gatewayId);

        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "transport")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(params,data))
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * 透传包含便携数据的控制命令
     *
     * @param topic 透传指令的主题名
     * @param data  具体的透传便携数据
     * @see PostResult
     */
    public PostResult transport(String topic, HashMap<String, Object> data) throws Exception {
        // Same as the overload above, but the body has no applianceid.
        HashMap<String,Object> params = new HashMap<>();
        params.put("topic", topic);
        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "transport")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(params,data))
                .build().executeSync();
        return new PostResult(bundle);
    }


    /**
     * 获取场景列表
     *
     * @param gatewayId 网关id
     * @param sceneType 场景类型
     * @see PostResult
     */
    public PostResult getSceneList(String gatewayId, int sceneType) throws Exception {
        // Both values go in as top-level params, giving {msgid, stype, applianceid} with no data
        // object.
        HashMap<String,Object> data = new HashMap<>();
        data.put("stype", sceneType);
        data.put("applianceid",gatewayId);

        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "scene/list")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(data,null))
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * 获取网关下的子设备列表
     *
     * @param gatewayId 网关id
     * @see PostResult
     */
    public PostResult getSubDeviceList(String gatewayId) throws Exception {
        // applianceid goes in as a top-level param; no data object is sent.
        HashMap<String,Object> data = new HashMap<>();
        data.put("applianceid", gatewayId);
        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "subdevice/list")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(data,null))
                .build().executeSync();
        return new PostResult(bundle);
    }


    /**
     * 获取子设备实时状态
     *
     * @param gatewayId 网关id
     * @param nodeId    子设备节点id
     * @param modelId   子设备型号id
     * @see PostResult
     */
    public PostResult getSubDeviceStatus(String gatewayId, String nodeId, String modelId) throws Exception {

        // Routes through transport, producing {msgid, topic:"/subdevice/get_status", applianceid,
        // data:{nodeid, modelid, status:"1"}}; status is sent as the string "1".
        HashMap<String,Object> data = new HashMap<>();
        data.put("nodeid", nodeId);
        data.put("modelid", modelId);
        data.put("status", "1");
        return transport(gatewayId, "/subdevice/get_status",data);
    }


    /**
     * 设置子设备多属性
     */
    public PostResult executeSubDeviceControl(String gatewayId, String nodeId, List<GWSubDeviceBean.EndList> endList) throws Exception {
        // Builds one endlist entry per item. OnOff is written only when it is not -1, so an item
        // with OnOff -1 and endpoint 2 becomes {"endpoint":2,"event":{}}. A JSONException is
        // printed, and the partly built entry is still appended. A null endList throws when the
        // loop starts.
        HashMap<String,Object> data = new HashMap<>();
        data.put("nodeid", nodeId);
        JSONArray arrayObject = new JSONArray();
        JSONObject eventObject;
        for (GWSubDeviceBean.EndList temp : endList) {
            JSONObject jsonObject = new JSONObject();
            eventObject = new JSONObject();
            try {
                jsonObject.put("endpoint", temp.getEndPoint());
                if(temp.getOnOff() != -1){
                    eventObject.put("OnOff", temp.getOnOff());
                }
                jsonObject.put("event", eventObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrayObject.put(jsonObject);
        }
        // The JSONArray is stored in the data map, and getParams later nests it inside the data
        // JSONObject.
        data.put("endlist", arrayObject);
        return transport(gatewayId, "/subdevice/control",data);
    }

    /**
     * 设置单属性
     */
    public PostResult setSubDeviceControl(String gatewayId, String nodeId, int endPoint, int onOff, int endLevel) throws Exception {
        // Writes one event field. OnOff wins whenever onOff is not -1, and endLevel is then
        // ignored. For example, onOff 1 gives {"endpoint":1,"event":{"OnOff":1}}, while onOff -1
        // with endLevel 50 gives {"endpoint":1,"event":{"Level":50}}.
        HashMap<String,Object> data = new HashMap<>();
        data.put("nodeid", nodeId);
        JSONArray arrayObject = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject eventObject = new JSONObject();
        try {
            jsonObject.put("endpoint", endPoint);
            if (onOff != -1) {
                eventObject.put("OnOff", onOff);
            } else {
                eventObject.put("Level", endLevel);
            }
            jsonObject.put("event", eventObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        arrayObject.put(jsonObject);
        data.put("endlist", arrayObject);
        return transport(gatewayId, "/subdevice/control", data);
    }

    /**
     * 获取syncId
     *
     * @see PostResult
     */
    public PostResult getSyncId(String mac, String otherId) throws Exception {
        // No session is needed, only the app id. macid and otherid are AES-encoded with the app
        // key, and the reply's syncid is decoded with it.
        HashMap<String,Object> data = new HashMap<>();
        data.put("macid", mac);
        data.put("otherid",otherId);
        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "sync/app/user/id/get")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setSessionRequired(false)
                .setAppIdRequired(true)
                .setBodyData(getParams(null,data))
                .addBodyDataAESEncodeWithAppKey("macid", "otherid")
                .addAESDecodeWithAppKey("syncid")
                .build().executeSync();
        return new PostResult(bundle);
    }


    /**
     * 确认信息返回
     *
     * @see PostResult
     */
    public PostResult confirmLoginReturn(String syncId) throws Exception {
        // Uses a literal 50000 timeout, between the two constants, and blocks the calling thread
        // until the helper returns. syncid is app-key encoded in the request and decoded in the
        // reply.
        HashMap<String,Object> data = new HashMap<>();
        data.put("syncid", syncId);

        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "sync/app/user/confirm/return")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setSessionRequired(false)
                .setAppIdRequired(true)
                .setRequestTimeout(50000)
                .setBodyData(getParams(null,data))
                .addBodyDataAESEncodeWithAppKey("syncid")
                .addAESDecodeWithAppKey("syncid")
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * Sends switch "on" or "off", applianceid and defenceid as top-level params, plus an empty
     * data object. The outcome reaches GatewayVM as a SetGatewayEnabledCallBackEvent.
     */
    public void setDefenceEnabled(String gatewayId,boolean isEnable) {
        HashMap<String,Object> param = new HashMap<>();
        param.put("switch", isEnable ? "on" : "off");
        param.put("applianceid",gatewayId);
        param.put("defenceid","defenceid");

        new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "defence/switch")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setBodyData(getParams(param,new HashMap< String, Object >()))
                .build().executeAsync(new MSmartDataCallback< String >() {
            @Override
            public void onComplete(String data) {
                SetGatewayEnabledCallBackEvent event;
                try {
                    // isSuccess, getErrorCode and getErrorMsg are read only after
                    // resolverHttpRespData has parsed the reply.
                    HttpResultResolver< DefenceSwitch > getSessionResolver = new JsonResolverB2B<DefenceSwitch>(DefenceSwitch.class);
                    getSessionResolver.resolverHttpRespData(data);
                    event = getSessionResolver.isSuccess() ? new SetGatewayEnabledCallBackEvent()
                            : new SetGatewayEnabledCallBackEvent(getSessionResolver.getErrorCode(), getSessionResolver.getErrorMsg());
                } catch (Exception e) {
                    HelperLog.e(TAG, e.getMessage());
                    // A parse exception is reported with error code -1 and the exception message.
                    event = new SetGatewayEnabledCallBackEvent(-1, e.getMessage());
                }
                GatewayVM.getInstance().onEvent(event);
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                HelperLog.e(TAG, String.format("defence switch failed : %s", errMsg.toString()));
                // A transport error passes its code and message; its sub code is dropped.
                GatewayVM.getInstance().onEvent(new SetGatewayEnabledCallBackEvent(errMsg.getErrorCode(), errMsg.getErrorMessage()));
            }
        });
    }

    /**
     * 检测是否有插件需要升级
     */
    public PostResult checkThirdPlugin(Context context) throws Exception {
        // Sends a fixed version string and houseId "all"; the helper is asked to add the app id
        // and client type.
        HashMap<String,Object> data = new HashMap<>();
        data.put("currentVersionCode", "2.0.10");
        data.put("houseId", "all");
        Bundle bundle = new HttpRequestHelper("iotlab.example", 10050, "v2/b2bgateway", "app/all/update/check")
                .setMethod(HttpRequestHelper.METHOD_POST)
                .setAppIdRequired(true)
                .setNeedClientType(true)
                .setBodyData(getParams(null,data))
                .build().executeSync();
        return new PostResult(bundle);
    }

    /**
     * Returns "" when the package lookup throws NameNotFoundException. PackageInfo.versionName
     * itself may be null, and that null is then returned.
     */
    public static String getVersionName(Context ctx) {

        String versionName = "";
        // 获取packagemanager的实例
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = packInfo.versionName;
            Log.d(TAG, "versionCode =============" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName exception:" + e.getMessage());
        }

        return versionName;
    }

    /**
     * The builder behind every request body. msgid goes in first, so a "msgid" key in param
     * overwrites it, and a "data" key in param is overwritten when data is non-null. For example,
     * param {topic:"/scene/exe"} with data {sceneID:3} gives {msgid, topic, data:{"sceneID":3}}.
     */
    private HashMap<String,Object> getParams(HashMap<String,Object> param,HashMap<String,Object> data) {
        HashMap<String,Object> map = new HashMap<>();
        // The cast keeps only the low 32 bits of the millisecond clock, so the prefix can be
        // negative. Two calls in the same millisecond by the same user give the same msgid.
        map.put("msgid", String.format("%s%s", (int)System.currentTimeMillis(), mSmartUserManager.getUserID()));

        if(param != null) {
            map.putAll(param);
        }

        if(data != null) {
            try {
                JSONObject dataObject = new JSONObject();
                Iterator< Map.Entry < String, Object >> iterator = data.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry < String, Object > entry = iterator.next();
                    // If JSONObject.put throws partway, for example on a non-finite double, the
                    // catch skips map.put, and the body has no "data" key at all.
                    dataObject.put(entry.getKey().toString(), entry.getValue());
                }

                map.put("data",dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Same format as the msgid in getParams, but getParams builds its own and does not call this
     * method.
     */
    synchronized public String getMsgID() {
        return String.format("%s%s", (int)System.currentTimeMillis(), mSmartUserManager.getUserID());
    }

    /**
     * Reads the Bundle keys is_success, raw_data and error. A missing is_success reads as false,
     * and error is built only in that false case, so it is null on success.
     */
    public static class PostResult {

        private String rawData;
        private Error error;
        private boolean isSuccess;

        public PostResult(Bundle bundle) {
            isSuccess = bundle.getBoolean("is_success");
            rawData = bundle.getString("raw_data");
            error = !isSuccess ? ErrorCode.createError((MSmartErrorMessage) bundle.getSerializable("error")) : null;
        }

        public String getRawData() {
            return rawData;
        }

        public Error getError() {
            return error;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PostResult{");
            sb.append(" rawData='").append(rawData).append("'")
                    .append(" | ")
                    .append(" error=").append(error)
                    .append(" | ")
                    .append(" isSuccess=").append(isSuccess)
                    .append(" | ")
                    .append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

}
