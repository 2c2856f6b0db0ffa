/*
 * Turns each decoded server response into local state changes and app events, choosing the work by
 * the response's cid. handleResult records the response with RequestWrapper, then handles login,
 * kick, message push, team and cache commands. Pushed and offline messages go through
 * handleReceiveMsg: it builds IMMessage objects, runs the filter chain, sorts them by time and
 * routes them by type to filter, handlerP2pNormal or handlerNotice. Chat and other messages are
 * saved in one batch after routing, group notices save themselves and some one-to-one notices are
 * saved by their handler, and events that must follow the save are posted last. The applyId field
 * links setRejectApplyId to the next successful reject_team_apply response.
 */
package com.branoro.im.sdk.network;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.database.dao.DaoFactory;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.branoro.im.sdk.events.TeamApplyEvent;
import com.branoro.im.sdk.filter.DownloadedMsgFilter;
import com.branoro.im.sdk.filter.IMTimeFixHandler;
import com.branoro.im.sdk.filter.MsgFilter;
import com.branoro.im.sdk.filter.NotAtMeMsgFilter;
import com.branoro.im.sdk.filter.OnLineFileSenderFilter;
import com.branoro.im.sdk.interceptor.GroupNoticeInterceptor;
import com.branoro.im.sdk.interceptor.ImInterceptor;
import com.branoro.im.sdk.interceptor.ServiceNoInterceptor;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.TidInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.StatusCode;
import com.branoro.im.sdk.utils.ArrayUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.netty.channel.ChannelHandlerContext;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {

    /**
     * Filter chain consulted for every incoming message in insertion order; the first filter that
     * returns true drops the message. It is created lazily by addFilter, so it is non-null once
     * the constructor has run.
     */
    private ArrayList<MsgFilter> filters = null;
    // 如果要拒绝某个人的群申请，则申请人账号保存为applyId
    private String applyId;

    /**
     * Installs the four built-in filters in a fixed order. Because the chain stops at the first
     * filter that drops a message, this order decides which filters still see a message; filters
     * added later through addFilter run after these.
     */
    public ResponseHandler() {
        addFilter(new IMTimeFixHandler());
        addFilter(new NotAtMeMsgFilter());
        addFilter(new OnLineFileSenderFilter());
        addFilter(new DownloadedMsgFilter());
    }

    /**
     * Appends to the end of the chain, so a filter added here runs only for messages that all
     * earlier filters kept. Duplicates are not checked, and a filter added twice runs twice.
     */
    public void addFilter(MsgFilter filter) {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        filters.add(filter);
    }

    /**
     * Any exception from a branch is caught and logged below, so one malformed response ends only
     * its own branch, while events that branch already posted stay posted. ctx may be null, in
     * which case a successful login skips writing syncDone to the channel.
     */
    public void handleResult(IMResponse response, ChannelHandlerContext ctx) {
        try {
            // Every response is stored under its sequence number before dispatch, whatever its cid
            // and whether or not it succeeded, so it is recorded even for cids whose case below
            // does nothing.
            RequestWrapper.addResponse(response.getSq(), response);
            switch (response.getCid()) {
                case "login":
                    // A failed login posts the server's error code and message and does nothing
                    // else: no syncDone is sent and no stored login data is touched.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postAuthFailedEvent(response.getErrorCode(), response.getErrorMsg());
                    } else {
                        // On success syncDone is written first, straight to the channel rather
                        // than through ChatManager; if the server refuses it, the syncDone case
                        // below resends it.
                        if (ctx != null) {
                            byte[] messages = IMRequest.prepareSyncDone();
                            ctx.writeAndFlush(messages);
                            MLog.d("IM send byte size(syncDone):" + messages.length);
                        }

                        // hasSave becomes true only when a loginRes carrying both the privileges
                        // and the userInfo keys was stored; it gates the failure report below. A
                        // result without those keys stores nothing about the user.
                        JSONObject data = response.getDataObject();
                        boolean hasSave = false;
                        if (data != null) {
                            Gson gson = new Gson();
                            JSONObject jsonLoginRes = data.optJSONObject("loginRes");
                            //如果privileges=null则 loginRes 属于非法返回
                            if (jsonLoginRes != null
                                    && (jsonLoginRes.has("privileges") && jsonLoginRes.get("privileges") != null) && (jsonLoginRes.has("userInfo") && jsonLoginRes.get("userInfo") != null)) {
                                // The raw loginRes JSON is kept three ways: in MIMClient, in local
                                // settings under "imuser", and parsed into IMUserInfo. The
                                // username is updated only when the parsed user has a non-empty
                                // username, so an incomplete userInfo keeps the previous name.
                                String loginRes = jsonLoginRes.toString();
                                if (!TextUtils.isEmpty(loginRes)) {
                                    hasSave = true;
                                    MIMClient.setLoginRes(loginRes);
                                    MIMClient.getManager(SettingManager.class).saveLocal("imuser", loginRes);
                                    IMUserInfo imUserInfo = gson.fromJson(loginRes, IMUserInfo.class);
                                    if (null != imUserInfo) {
                                        MIMClient.set(imUserInfo);
                                        if (imUserInfo.getUser() != null && !TextUtils.isEmpty(imUserInfo.getUser().getUsername())) {
                                            MIMClient.updateUsername(imUserInfo.getUser().getUsername());
                                        }
                                    }
                                }
                            }

                            // Reporting for a rejected login result runs only when the app's
                            // package name contains the string "solrorix".
                            if (!hasSave && MIMClient.getContext() != null && MIMClient.getContext().getPackageName().contains("solrorix")) {
                                // This runs on the IM worker thread, so the toast goes to the main thread.
                                Flowable.just("获取cookies失败!").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        // Runs on the main thread because of observeOn above, and
                                        // uses the client context, which the guarding condition
                                        // has already checked for null.
                                        Toast.makeText(MIMClient.getContext(), s, Toast.LENGTH_LONG).show();
                                    }
                                });
                                MLog.i("获取cookies失败! " + jsonLoginRes);
                                // The result may lack loginRes or its extras, and the cookies may be
                                // shorter than the 37 characters reported.
                                JSONObject res = jsonLoginRes != null ? jsonLoginRes : new JSONObject();
                                // optJSONObject and optString return null or an empty string
                                // instead of throwing, so building the report does not fail on a
                                // sparse result.
                                JSONObject extras = res.optJSONObject("extras");
                                String cookies = extras != null ? extras.optString("cookies") : "";
                                // Reports which keys were present rather than their values, apart
                                // from the token and the cookie prefix. For a response with no
                                // loginRes at all, res is empty and the text reads
                                // accessToken=,privileges=false,userInfo=false,cookies= .
                                String error = "accessToken=" + res.optString("accessToken") + "," + "privileges=" + res.has("privileges") + ",userInfo=" + res.has("userInfo") + "," + "cookies=" + cookies.substring(0, Math.min(37, cookies.length()));
                                RuntimeException runtimeException = new RuntimeException(error);
                                MIMClient.imOptionCallBack.report(runtimeException);
                            }

                            // Server info is stored independently of loginRes, so a result that
                            // failed the loginRes check can still update servers. An empty servers
                            // string leaves the stored value and the MIMClient server info as they
                            // were.
                            if (data.has("servers") && data.get("servers") != null) {
                                String servers = data.optString("servers");
                                if (!TextUtils.isEmpty(servers)) {
                                    MIMClient.getManager(SettingManager.class).saveLocal("servers", servers);
                                    ServerInfo serverInfo = gson.fromJson(servers, ServerInfo.class);
                                    if (null != serverInfo)
                                        MIMClient.set(serverInfo);
                                }
                            }
                        }
                        // Posted for every successful login, even when data was null or loginRes
                        // was rejected, so listeners cannot take this event as proof that user
                        // info was stored.
                        MIMClient.getManager(EventManager.class).postAuthSuccessEvent();
                    }
                    break;
                case "kicked":
                    // Maps the kick reason text to a status code: "same account login" gives
                    // IM_1001, "admin operate" gives IM_1002, and any other or missing reason
                    // falls back to IM_1000. from and reason are passed on unchanged, as empty
                    // strings when absent.
                    JSONObject kickDataObj = response.getDataObject();
                    String kickFrom = kickDataObj.optString("from");
                    String reason = kickDataObj.optString("reason");
                    String errcode;
                    if (TextUtils.equals(reason, "same account login")) {
                        errcode = StatusCode.IM_1001.getCode();
                    } else if (TextUtils.equals(reason, "admin operate")) {
                        errcode = StatusCode.IM_1002.getCode();
                    } else {
                        errcode = StatusCode.IM_1000.getCode();
                    }
                    MIMClient.getManager(EventManager.class).postAuthKickedEvent(kickFrom, reason, errcode);
                    break;
                // These cids need no handling here; their responses are only recorded by
                // RequestWrapper above.
                case "sendMsg":
                    break;
                case "msg":
                    // Online pushes and offline batches share handleReceiveMsg; the last argument
                    // marks each built message offline, which later decides whether an AV chat
                    // notice event is posted. A response without data is ignored, and missing msgs
                    // or tids arrays arrive as null.
                    if (response.getDataObject() != null) {
                        JSONArray msgs = response.getDataObject().optJSONArray("msgs");
                        JSONArray tids = response.getDataObject().optJSONArray("tids");
                        handleReceiveMsg(msgs, tids, false);
                    }
                    break;
                case "offMsg":
                    if (response.getDataObject() != null) {
                        JSONArray msgs = response.getDataObject().optJSONArray("msgs");
                        JSONArray tids = response.getDataObject().optJSONArray("tids");
                        handleReceiveMsg(msgs, tids, true);
                    }
                    break;
                case "session":
                    break;
                case "syncDone":
                    // A refused syncDone is resent at once through ChatManager; there is no retry
                    // limit here, so each further refusal triggers another send.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(ChatManager.class).sendBytes(IMRequest.prepareSyncDone());
                    }
                    break;
                case "create_team":
                    // A refused creation has no data; it is posted with no team, as SyncImBean's
                    // callers take a refusal.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postTeamCreatedEvent(null);
                        break;
                    }
                    // The team arrives as a JSON string under "team"; it is saved locally before
                    // the event is posted, so listeners that read local team data already see it.
                    JSONObject data = response.getDataObject();
                    String team = data.optString("team");
                    Gson createTeamRescribeGson = new Gson();
                    TeamInfo newTeamInfo = createTeamRescribeGson.fromJson(team, TeamInfo.class);
                    MIMClient.getManager(GroupChatManager.class).saveTeamInfo(newTeamInfo);
                    MIMClient.getManager(EventManager.class).postTeamCreatedEvent(newTeamInfo);
                    break;
                case "get_teams":
                    break;
                case "get_team":
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postGetTeamInfoEvent(ResultType.FAIL, null, response.getErrorCode(), response.getErrorMsg());
                    } else {
                        // Unlike create_team, the whole data object is the team. Nothing is saved
                        // locally here; the parsed team only travels in the event.
                        JSONObject getTeamDataObj = response.getDataObject();
                        Gson teamGson2 = new Gson();
                        TeamInfo teamInfo = teamGson2.fromJson(getTeamDataObj.toString(), TeamInfo.class);
                        MIMClient.getManager(EventManager.class).postGetTeamInfoEvent(ResultType.SUCCESS, teamInfo, null, null);
                    }
                    break;
                case "get_team_members":
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postGetTeamMembersEvent(ResultType.FAIL, null, response.getErrorCode(), response.getErrorMsg());
                    } else {
                        // On success a MemberList is posted even when data is absent, in which
                        // case its fields stay unset. The memberlist string is handed to
                        // setMemberList, and the resulting members are written to the database
                        // before listeners are told.
                        JSONObject jsonDataObj = response.getDataObject();
                        MemberList memberList = new MemberList();
                        if (jsonDataObj != null) {
                            memberList.setTeam_id(jsonDataObj.optString("team_id"));
                            memberList.setTimetag(jsonDataObj.optString("timetag"));
                            memberList.setMemberList(jsonDataObj.optString("memberlist"));
                        }
                        saveTeamMembers(memberList);
                        MIMClient.getManager(EventManager.class).postGetTeamMembersEvent(ResultType.SUCCESS, memberList, null, null);
                    }
                    break;
                case "get_team_memberinfo":
                    break;
                case "check_team_sharefile_exist": {
                    // result stays false for a failed response, for missing data (the exception is
                    // caught and printed) or for a missing "result" field, since optBoolean
                    // defaults to false.
                    boolean result = false;
                    if (!response.isSuccess()) {
                        result = false;
                    } else {
                        try {
                            JSONObject dataObj = response.getDataObject();
                            result = dataObj.optBoolean("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A callback registered for this sq takes precedence and is removed by pop, so
                    // it runs at most once; only when none is found does the result go out as an
                    // event instead.
                    IMCallBack<Boolean> imCallBack = IMCallBackMap.pop(response.getSq());
                    if (imCallBack != null) {
                        imCallBack.callback(result);
                    } else {
                        MIMClient.getManager(EventManager.class).postCheckFileExistEvent(result);
                    }
                    break;
                }
                case "refreshOnlineStatus":
                    break;
                case "updatememberinfo":
                    break;
                case "get_team_bulletin_list":
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postGetTeamBulletinEvent(ResultType.FAIL, null, null, 0, response.getErrorCode(), response.getErrorMsg());
                    } else {
                        JSONObject jsonDataObj = response.getDataObject();
                        if (jsonDataObj != null) {
                            JSONArray bulletinlist = jsonDataObj.optJSONArray("bulletinlist");
                            // Only the first entry of "bulletinlist" is used; an empty list gives no
                            // bulletin. No event is posted when the response has no data.
                            MIMClient.getManager(EventManager.class).postGetTeamBulletinEvent(ResultType.SUCCESS, bulletinlist == null || bulletinlist.length() == 0 ? null : new Gson().fromJson(bulletinlist.getString(0), BulletinInfo.class), jsonDataObj.optString("team_id"), jsonDataObj.optInt("totalcounts"), null, null);
                        }
                    }
                    break;
                case "add_team_bulletin":
                    if (response.isSuccess()) {
                        // The whole data object is parsed as the bulletin, and account and team_id
                        // are also read from it for the event; missing fields become empty
                        // strings.
                        JSONObject jsonDataObj = response.getDataObject();
                        String account = jsonDataObj.optString("account");
                        String team_id = jsonDataObj.optString("team_id");
                        BulletinInfo bulletinInfo = new Gson().fromJson(jsonDataObj.toString(), BulletinInfo.class);
                        MIMClient.getManager(EventManager.class).postGroupBulletAddEvent(ResultType.SUCCESS, account, team_id, bulletinInfo, null, null);
                    } else {
                        MIMClient.getManager(EventManager.class).postGroupBulletAddEvent(ResultType.FAIL, null, null, null, response.getErrorCode(), response.getErrorMsg());
                    }
                    break;
                case "add_team_managers":
                    // Only failures are reported here; a successful promotion reaches listeners
                    // through the MANAGER_ADDED group notice in handlerNotice, which posts the
                    // same event type with SUCCESS.
                    if (!response.isSuccess()) {
                        MIMClient.getManager(EventManager.class).postAddTeamManagerEvent(ResultType.FAIL, null, null, null, response.getErrorCode(), response.getErrorMsg());
                    }
                    break;
                case "add_team_members":
                    break;
                case "apply_team":
                    if (response.isSuccess()) {
                        // On success the event carries only the team id read from data; the error
                        // code and message are passed only on failure.
                        JSONObject jsonDataObj = response.getDataObject();
                        String team_id = jsonDataObj.optString("team_id");
                        MIMClient.getManager(EventManager.class).postApplyTeamEvent(ResultType.SUCCESS, team_id, null, null);
                    } else {
                        MIMClient.getManager(EventManager.class).postApplyTeamEvent(ResultType.FAIL, null, response.getErrorCode(), response.getErrorMsg());
                    }
                    break;
                case "reject_team_apply":
                    if (response.isSuccess()) {
                        // Acts only when setRejectApplyId was called before. The stored
                        // application from that account for this team is marked rejected with the
                        // current user as operator, and applyId is then cleared, so a later
                        // successful reject without a new id changes nothing.
                        if (!TextUtils.isEmpty(applyId)) {
                            JSONObject jsonDataObj = response.getDataObject();
                            String teamId = jsonDataObj.getString("team_id");
                            rejectTeamApply(applyId, teamId, MIMClient.getUsername());
                            applyId = "";
                        }
                    }
                    break;
                case "pass_team_apply":
                    break;
                case "update_team_taskmng":
                    if (response.isSuccess()) {
                        // getString throws when id, taskmng_id or from is missing; the outer catch
                        // then logs it and no event is posted. A failure instead posts the error
                        // code and message joined with no separator, e.g. code "E1" and message
                        // "busy" give "E1busy".
                        JSONObject jsonDataObj = response.getDataObject();
                        String id = jsonDataObj.getString("id");
                        String taskmng_id = jsonDataObj.getString("taskmng_id");
                        String from = jsonDataObj.getString("from");
                        MIMClient.getManager(EventManager.class).postUpdateTeamTaskmngEvent(id, taskmng_id, from, null);
                    } else {
                        MIMClient.getManager(EventManager.class).postUpdateTeamTaskmngEvent(null, null, null, TextUtils.concat(response.getErrorCode(), response.getErrorMsg()).toString());
                    }
                    break;
                case "setCache":
                    // The event object is created before the success check but posted only on
                    // success, so a failed setCache posts nothing.
                    CacheInfoEvent setCacheInfoEvent = new CacheInfoEvent();
                    if (response.isSuccess()) {
                        String dataObj = response.getData();
                        CacheInfo cacheInfo = new Gson().fromJson(dataObj, CacheInfo.class);
                        //timestamp 比本地缓存旧则不需要处理
                        CacheInfo old = MIMClient.getManager(SettingManager.class).getCacheInfo();
                        // Only a strictly older timestamp is skipped: with a stored 20, an
                        // incoming 15 is ignored while 20 or 21 is processed. If either timestamp
                        // is missing, or no cache is stored yet, the new cache is accepted.
                        if (old != null && old.getTimestamp() != null && cacheInfo.getTimestamp() != null && cacheInfo.getTimestamp().intValue() < old.getTimestamp().intValue()) {
                            break;
                        }

                        long start = System.currentTimeMillis();
                        // The diff is taken against the previously stored cache before
                        // saveCacheInfo replaces it, so the posted event carries both the new
                        // cache and what changed.
                        DiffCacheEvent diffCacheEvent = MIMClient.getManager(SettingManager.class).diffCache(old, cacheInfo);
                        MLog.d("diffcache cost:" + (System.currentTimeMillis() - start) + "ms" + diffCacheEvent);

                        MIMClient.getManager(SettingManager.class).saveCacheInfo(cacheInfo);

                        setCacheInfoEvent.setCacheInfo(cacheInfo);
                        setCacheInfoEvent.setDiffCacheEvent(diffCacheEvent);

                        // 通知界面
                        MIMClient.getManager(EventManager.class).postCacheInfoEvent(setCacheInfoEvent);
                    }
                    break;
                default:
                    // Unknown cids are dropped; they are logged only in debug builds.
                    if (MIMClient.isDebug()) {
                        MLog.e("no handler ..." + response.getCid());
                    }
                    break;
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // Logs the cid of every response in debug builds, including those that failed or
            // threw.
            if (MIMClient.isDebug()) {
                MLog.d("handleResult finally cid =" + response.getCid());
            }
        }

    }

    /**
     * Must be called before the reject_team_apply request whose response should update the local
     * application; the value is consumed by the first successful response and reset to empty
     * there.
     */
    public void setRejectApplyId(String applyId) {
        this.applyId = applyId;
    }

    /**
     * 处理服务端推送的消息内容msgs及tids
     * @param msgs
     * @param tids
     * @param isOffMsg
     */
    private void handleReceiveMsg(JSONArray msgs, JSONArray tids, final boolean isOffMsg) throws SQLException {
        // tids are copied into TidInfo in their given order. A missing array leaves TidInfo
        // without tids, and it is still handed on at the end, either with the received event or to
        // TidManager.
        TidInfo tidInfo = new TidInfo();
        if (tids != null) {
            int tidLen = tids.length();
            List<String> tidList = new ArrayList<>(tidLen);
            for (int i = 0; i < tidLen; i++) {
                String tid = tids.optString(i);
                tidList.add(tid);
            }
            tidInfo.setTids(tidList);
        }

        // prepostList collects what listeners are told about, insertList what is saved in one
        // batch after the loop, and afterMsgSaveEvents the events that must wait until that save
        // is done. Notices never enter insertList: handlerNotice saves group notices itself, and
        // handlerP2pNormal saves only the tips it keeps.
        List<IMMessage> prepostList = new ArrayList<>();
        List<IMMessage> insertList = new ArrayList<>();
        List<Object> afterMsgSaveEvents = new ArrayList<>();
        if (msgs != null) {
            int msgsLen = msgs.length();
            List<IMMessage> allList = new ArrayList<>(msgsLen);
            for (int i = 0; i < msgsLen; i++) {
                // Each raw entry is mapped field by field with opt methods, so absent string
                // fields become empty strings and absent numbers become zero.
                JSONObject jsonObject = msgs.optJSONObject(i);
                IMMessage msg = new IMMessage();
                msg.setIsLocalRead(0);
                msg.setOffline(isOffMsg);
                msg.setBody(jsonObject.optString("body"));
                msg.setFId(jsonObject.optString("fId"));
                msg.setFName(jsonObject.optString("fName"));
                msg.setMid(jsonObject.optString("mid"));
                msg.setScene(jsonObject.optString("scene"));
                msg.setSetting(jsonObject.optString("setting"));
                msg.setSubType(jsonObject.optInt("subType"));
                try {
                    // Builds milliseconds from whole seconds plus the first three digits of
                    // timestamp_u: timestamp "12" and timestamp_u "345678" give "12345", i.e.
                    // 12345 ms. A missing or shorter timestamp_u makes substring throw, and the
                    // fallback uses seconds only, giving 12 * 1000 = 12000.
                    String timestamp = jsonObject.optString("timestamp") + jsonObject.optString("timestamp_u").substring(0, 3);
                    long ts = Long.parseLong(timestamp);
                    msg.setTimestamp(ts);
                } catch (Exception e) {
                    MLog.e(e.getLocalizedMessage());
                    msg.setTimestamp(jsonObject.optLong("timestamp") * 1000);
                }
                msg.setToId(jsonObject.optString("toId"));
                msg.setType(jsonObject.optInt("type"));
                msg.setPush(jsonObject.optString("push"));
                msg.setReadIds(jsonObject.optString("readIds"));
                msg.setReadAppkeys(jsonObject.optString("readAppkeys"));
                msg.setAtIds(jsonObject.optString("atIds"));
                msg.setAtAppkeys(jsonObject.optString("atAppkeys"));
                msg.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                msg.setSId(jsonObject.optString("sId"));

                String fApp = jsonObject.optString("fApp");
                String app_key = jsonObject.optString("app_key");
                String sid = jsonObject.optString("sId");
                // The server sId is combined with the sender app and app_key by SidManager, and
                // that unique sid replaces the plain one set just above; fApp and app_key are also
                // kept on the message.
                String uniqueSid = MIMClient.getManager(SidManager.class).createUniqueSid(sid, fApp, app_key);

                msg.setSId(uniqueSid);

                msg.setfApp(fApp);
                msg.setApp_key(app_key);
                msg.setPushsound(jsonObject.optString("pushsound"));

                // Messages the current user sent count as already read. A message is flagged as
                // mentioning the user when its atIds text contains the username anywhere, since
                // this is a substring test.
                if (msg.isSender()) {
                    msg.setIsLocalRead(1);
                }
                if (msg.getAtIds().contains(MIMClient.getUsername())) {
                    msg.setIsAtMe(1);
                }
                // filter message
                boolean isFiltered = false;
                // The first filter that returns true drops the message and stops the chain; only
                // kept messages reach allList.
                if (filters != null) {
                    for (MsgFilter filter : filters) {
                        isFiltered = filter.filter(msg);
                        if (isFiltered) {
                            break;
                        }
                    }
                }
                if (!isFiltered) {
                    allList.add(msg);
                }
            }

            // sort IMMessage
            if (!allList.isEmpty()) {
                // Sorted ascending by timestamp so messages are routed, saved and posted in time
                // order; equal timestamps keep their received order because Collections.sort is
                // stable. The read-sync loops in handlerP2pNormal rely on this order when they
                // stop at the current notice.
                Collections.sort(allList, new Comparator<IMMessage>() {
                    @Override
                    public int compare(IMMessage lhs, IMMessage rhs) {
                        return lhs.getTimestamp() - rhs.getTimestamp() > 0 ? 1 : (lhs.getTimestamp() - rhs.getTimestamp() < 0 ? -1 : 0);
                    }
                });

                for (IMMessage message : allList) {

                    message.setOffline(isOffMsg);
                    // Entries with an empty mid are skipped entirely: not routed, not saved and
                    // not posted.
                    if (!TextUtils.isEmpty(message.getMid())) {
                        switch (message.getMessageType()) {
                            // Chat messages pass through filter, which may hide call records or
                            // mark task messages read, and are then both saved and posted.
                            case MESSAGE_CHAT:
                                message = filter(message);
                                insertList.add(message);
                                prepostList.add(message);
                                break;

                            case MESSAGE_NOTIFICATION_NORMAL:
                                // handlerP2pNormal saves any notice it keeps by itself, so nothing
                                // here is added to insertList; it asks for posting only for file
                                // and red-packet tips whose save succeeded.
                                if (handlerP2pNormal(message, allList, afterMsgSaveEvents)) {
                                    prepostList.add(message);
                                }
                                break;

                            case MESSAGE_NOTIFICATION_GROUP:
                                // Group notices are saved or dropped inside handlerNotice. Only
                                // those marked for posting go on to the interceptors; the inner
                                // break stops at the first GroupNoticeInterceptor that returns
                                // true and ends only the interceptor loop, not the switch.
                                if (handlerNotice(message)) {
                                    prepostList.add(message);
                                    for (ImInterceptor interceptor : MIMClient.getInstance().getInterceptors()) {
                                        if (interceptor instanceof GroupNoticeInterceptor) {
                                            if (interceptor.intercept(message)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;

                            case MESSAGE_OTHER:
                                // Other messages are offered to each ServiceNoInterceptor until
                                // one returns true; whatever the interceptors answer, the message
                                // is still filtered, saved and posted.
                                for (ImInterceptor interceptor : MIMClient.getInstance().getInterceptors()) {
                                    if (interceptor instanceof ServiceNoInterceptor) {
                                        if (interceptor.intercept(message)) {
                                            break;
                                        }
                                    }
                                }
                                message = filter(message);
                                insertList.add(message);
                                prepostList.add(message);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }

        // One batch save for chat and other messages, done after every handler has run, so the
        // read and recall marks the handlers set on allList objects reach the database too. It
        // runs even when insertList is empty.
        MIMClient.getManager(MessageManager.class).createOrUpdate(insertList);

        // When nothing is to be shown, the tids are still kept by TidManager instead of travelling
        // with a received event.
        if (!prepostList.isEmpty()) {
            MIMClient.getManager(EventManager.class).postMessageReceivedEvent(prepostList, tidInfo);
        } else {
            MIMClient.getManager(TidManager.class).add(tidInfo);
        }
        // 在此处发biz需要的消息保存成功后事件
        for (Object afterMsgSaveEvent : afterMsgSaveEvents) {
            // MessageRecallEvent from handlerP2pNormal is one such queued event; they are posted
            // in the order their notices were routed.
            EventBus.getDefault().post(afterMsgSaveEvent);
        }
    }

    /**
     * Changes the message in place and returns the same object. For telephone messages serial() is
     * called before the call element is read; the record is hidden (msgIsDeleted 2) and marked
     * read when it has no groupCall and messageType "0" or "3", or has a groupCall and messageType
     * "0" or "2". A group call with messageType "3" thus stays visible. Task and task-notice
     * messages are only marked read.
     */
    private IMMessage filter(IMMessage message) {
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE) {
            message.serial();
            if (message.getElementMideaCall() != null) {
                if ((TextUtils.isEmpty(message.getElementMideaCall().groupCall) && (TextUtils.equals(message.getElementMideaCall().messageType, "0") || TextUtils.equals(message.getElementMideaCall().messageType, "3")))
                        || (!TextUtils.isEmpty(message.getElementMideaCall().groupCall) && (TextUtils.equals(message.getElementMideaCall().messageType, "0") || TextUtils.equals(message.getElementMideaCall().messageType, "2")))) {
                    message.setMsgIsDeleted(2);
                    message.setIsLocalRead(1);
                }
            }
        } else if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASKMNG
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE) {
            message.setIsLocalRead(1);
        }
        return message;
    }

    // 单聊通知消息处理，返回是否需要发消息事件
    private boolean handlerP2pNormal(final IMMessage message, List<IMMessage> allList, List<Object> afterMsgSaveEvents) {
        boolean needPostMessageEvent = false;

        switch (message.getMessageSubType()) {
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ: // 对方已读了我的消息 状态更新 & 同步自己其他端已读消息
                // The notice's sender is the reader: its id and app are added to the read ids of
                // each stored message listed in "mids", which also loses its mention flag and is
                // saved and announced one by one.
                String readid = message.getFId();
                JSONObject msgReadBody = null;
                try {
                    msgReadBody = new JSONObject(message.getBody());
                    JSONArray jsonArray = msgReadBody.optJSONArray("mids");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // 更新消息状态
                        String[] mids = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mids[i] = jsonArray.getString(i);
                        }
                        List<IMMessage> messages = MIMClient.getManager(MessageManager.class).queryByMids(mids);
                        for (int m = 0; m < messages.size(); m++) {
                            IMMessage item = messages.get(m);
                            item.addReadids(readid, message.getfApp());
                            item.setIsAtMe(0);
                            item.setIsLocalRead(1);
                            MIMClient.getManager(MessageManager.class).createOrUpdate(item);
                            MIMClient.getManager(EventManager.class).postMessageReadStatusChangeEvent(item);
                        }

                        //同步自己其他端已读消息
                        if (allList != null && allList.size() > 1) {
                            for (IMMessage recMsgItem : allList) {
                                if (ArrayUtils.contain(mids, recMsgItem.getMid())) {
                                    recMsgItem.addReadids(readid, message.getfApp());
                                    recMsgItem.setIsAtMe(0);
                                    recMsgItem.setIsLocalRead(1);
                                }
                            }
                        }
                    }
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                //其他端已读消息 {"sids":[...]} 或 {"mids":[...]}
                try {
                    JSONObject msgMineReadBody = new JSONObject(message.getBody());
                    JSONArray sidsJson = msgMineReadBody.optJSONArray("sids");
                    // The sids form takes precedence, and a mids list is read only when sids is
                    // missing or empty. With sids, MessageManager and SessionManager mark
                    // everything in bulk and a single event carries all the sids.
                    if (sidsJson != null && sidsJson.length() > 0) {
                        String[] sids = new String[sidsJson.length()];
                        for (int i = 0; i < sidsJson.length(); i++) {
                            sids[i] = sidsJson.getString(i);
                        }

                        // 更新拥有所有已读sid的消息状态
                        MIMClient.getManager(MessageManager.class).hasReadBySids(sids);
                        // 刷新会话未读数
                        MIMClient.getManager(SessionManager.class).hasReadBySids(sids);

                        MLog.i("其他端已读sids: " + Arrays.toString(sids));
                        MIMClient.getManager(EventManager.class).postMessageMineReadEvent(sids);

                        // 同步自己其他端已读消息，只处理当前消息之前的消息
                        if (allList != null && allList.size() > 1) {
                            for (IMMessage recMsgItem : allList) {
                                if (ArrayUtils.contain(sids, recMsgItem.getSId())) {
                                    recMsgItem.setIsLocalRead(1);
                                }
                                // Reference comparison: the loop ends once it reaches this notice,
                                // so batch messages sorted after it keep their unread state.
                                if (recMsgItem == message) {
                                    break;
                                }
                            }
                        }
                    } else {
                        JSONArray jsonArray = msgMineReadBody.optJSONArray("mids");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            String[] mids = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mids[i] = jsonArray.getString(i);
                            }
                            // With mids, each stored message is marked read, saved and announced
                            // on its own; their session ids are gathered in a set so each affected
                            // session's unread count is refreshed once. A null query result is
                            // treated as no messages.
                            List<IMMessage> messages = MIMClient.getManager(MessageManager.class).queryByMids(mids);
                            MLog.i("其他端已读mids: " + Arrays.toString(mids) + " || messages.len() = " + (null != messages ? messages.size() : 0) + "|| mids.len()=" + mids.length);
                            Set<String> needCheckUnreadSIds = new HashSet<>();
                            for (int m = 0; m < (null != messages ? messages.size() : 0); m++) {
                                IMMessage item = messages.get(m);
                                item.setIsLocalRead(1);
                                MIMClient.getManager(MessageManager.class).createOrUpdate(item);
                                MIMClient.getManager(EventManager.class).postMessageMineReadEvent(item.getMid(), item.getSId());
                                needCheckUnreadSIds.add(item.getSId());
                            }
                            // 刷新会话未读数
                            MIMClient.getManager(SessionManager.class).updateUnreadBySids(needCheckUnreadSIds.toArray(new String[0]));

                            //同步自己其他端已读消息，只处理当前消息之前的消息
                            if (allList != null && allList.size() > 1) {
                                for (IMMessage recMsgItem : allList) {
                                    if (ArrayUtils.contain(mids, recMsgItem.getMid())) {
                                        recMsgItem.setIsLocalRead(1);
                                    }
                                    if (recMsgItem == message) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                try {
                    JSONObject jsonObject = new JSONObject(message.getBody());
                    // mids is read as text and parsed by Gson, so a JSON array such as ["m1","m2"]
                    // yields two ids.
                    String mids = jsonObject.optString("mids");
                    String[] mArr = new Gson().fromJson(mids, String[].class);
                    // 同步自己其他端撤销消息
                    if (allList != null && allList.size() > 1) {
                        for (IMMessage recMsgItem : allList) {
                            if (recMsgItem != null && ArrayUtils.contain(mArr, recMsgItem.getMid())) {
                                recMsgItem.setIsAtMe(0);
                                recMsgItem.setIsLocalRead(1);
                                recMsgItem.addReadids(MIMClient.getUsername(), null);
                                recMsgItem.setMsgDeliveryState(3);
                            }
                        }
                    }
                    // The recall notice itself is only marked read; since false is returned it is
                    // neither saved nor posted. Its event is queued so listeners receive it after
                    // the batch save.
                    message.setIsLocalRead(1);
                    MessageRecallEvent messageRecallEvent = new MessageRecallEvent(message.getBody(), message.getTimestamp());
                    afterMsgSaveEvents.add(messageRecallEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                try {
                    // File tips are saved here and posted only if the save succeeded.
                    MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                    needPostMessageEvent = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP: // 红包结果提示
                try {
                    JSONObject jsonObject = new JSONObject(message.getBody());
                    // The tip's session is taken from "sid" in its body, made unique as a chat
                    // message's is. If the body does not parse, the tip is still saved with the
                    // session it already had.
                    String sids = jsonObject.getString("sid");
                    message.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(sids, message.getfApp(), message.getApp_key()));
                    message.setIsLocalRead(1); // 红包提示不用于未读条目显示
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Saved even when the body failed to parse, and posted only if the save
                    // succeeded.
                    MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                    needPostMessageEvent = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return needPostMessageEvent;
    }

    /**
     * 群通知消息处理逻辑
     *
     * @param noticeMessage
     * @return
     */
    synchronized private boolean handlerNotice(IMMessage noticeMessage) {
        boolean needPostMessageEvent = true;
        boolean needInsert = true;
        try {
            switch (noticeMessage.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_GROUP_PRIVATE_GROUP:
                    // This notice only becomes a PrivateGroupEvent on EventBus.
                    JSONObject jsonObject = new JSONObject(noticeMessage.getBody());
                    PrivateGroupEvent privateGroupEvent = new PrivateGroupEvent();
                    privateGroupEvent.setId(jsonObject.optString("id"));
                    privateGroupEvent.setAccount(jsonObject.optString("account"));
                    privateGroupEvent.setApp_key(jsonObject.optString("app_key"));
                    EventBus.getDefault().post(privateGroupEvent);
                    needPostMessageEvent = false; // 不需要发消息事件
                    needInsert = false; // 不需要保存库
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED: // 群：添加管理员
                    try {
                        // accounts become the event targets, and the team's pinned accounts are
                        // refreshed before the event is posted; the notice itself is saved and
                        // shown.
                        JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
                        JSONArray accounts = noticeJObj.optJSONArray("accounts");
                        String[] targets = new String[accounts.length()];
                        for (int i = 0; i < accounts.length(); i++) {
                            targets[i] = accounts.get(i).toString();
                        }
                        String from = noticeJObj.optString("from");
                        String groupId = noticeJObj.optString("team_id");
                        refreshGroupTopAccount(groupId, noticeJObj.optString("topAccount"), noticeJObj.optString("topAppkey"));
                        MIMClient.getManager(EventManager.class).postAddTeamManagerEvent(ResultType.SUCCESS, groupId, from, targets, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED: // 群：移除管理员
                    try {
                        JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
                        JSONArray accounts = noticeJObj.optJSONArray("accounts");
                        String[] targets = new String[accounts.length()];
                        for (int i = 0; i < accounts.length(); i++) {
                            targets[i] = accounts.get(i).toString();
                        }
                        String from = noticeJObj.optString("from");
                        String groupId = noticeJObj.optString("team_id");
                        refreshGroupTopAccount(groupId, noticeJObj.optString("topAccount"), noticeJObj.optString("topAppkey"));
                        MIMClient.getManager(EventManager.class).postRemoveTeamManagerEvent(groupId, from, targets);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED: // 群主变更
                    try {
                        // The appkey used for both role updates is the body's fApp, and the pinned
                        // accounts are refreshed after the roles change.
                        JSONObject msgBody = new JSONObject(noticeMessage.getBody());
                        String appkey = msgBody.optString("fApp");
                        String oldOwner = msgBody.optString("from");
                        String newOwner = msgBody.optString("to");
                        String groupId = msgBody.optString("team_id");
                        // 原群主role_id变更为3、新群主role_id变更为1
                        DaoFactory.getGroupMemberDao().updateRole(groupId, appkey, oldOwner, "3");
                        DaoFactory.getGroupMemberDao().updateRole(groupId, appkey, newOwner, "1");
                        refreshGroupTopAccount(groupId, msgBody.optString("topAccount"), msgBody.optString("topAppkey"));
                        MIMClient.getManager(EventManager.class).postGroupCreatorChangeEvent(oldOwner, newOwner, groupId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED: // 群：添加成员
                    try {
                        JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
                        String from = noticeJObj.optString("from");
                        String team_id = noticeJObj.optString("team_id");
                        String teamname = noticeJObj.optString("teamname");
                        String fApp = noticeJObj.optString("fApp");
                        String nick_in_team = noticeJObj.optString("nick_in_team");
                        JSONArray fromArr = noticeJObj.optJSONArray("fromArr");
                        JSONArray nick_in_teamArr = noticeJObj.optJSONArray("nick_in_teamArr");
                        refreshGroupTopAccount(team_id, noticeJObj.optString("topAccount"), noticeJObj.optString("topAppkey"));
                        // When both arrays are non-empty, one member-added event is posted per
                        // fromArr entry with the nickname at the same index; otherwise a single
                        // event uses from and nick_in_team. E.g. fromArr ["a","b"] with
                        // nick_in_teamArr ["x",""] posts a with x and b with an empty nickname.
                        if (fromArr != null && fromArr.length() > 0 && nick_in_teamArr != null && nick_in_teamArr.length() > 0) {
                            for (int i = 0; i < fromArr.length(); i++) {
                                MIMClient.getManager(EventManager.class).postTeamMemberAddEvent(fromArr.getString(i), team_id, teamname, fApp, !TextUtils.isEmpty(nick_in_teamArr.getString(i)) ? nick_in_teamArr.getString(i) : "");
                            }
                        } else {
                            MIMClient.getManager(EventManager.class).postTeamMemberAddEvent(from, team_id, teamname, fApp, nick_in_team);
                        }

                        // 更新被邀请入群的本地消息状态
                        List<IMMessage> results = MIMClient.getManager(MessageManager.class).query(from, MessageType.MESSAGE_NOTIFICATION_GROUP, MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE);
                        if (results != null && !results.isEmpty()) {
                            for (IMMessage message : results) {
                                if (message != null && !TextUtils.isEmpty(message.getBody())) {
                                    if (message.getBody().contains(team_id)) {
                                        HashMap<String, String> extMap = new HashMap<>();
                                        if (!TextUtils.isEmpty(noticeMessage.getFId()) && TextUtils.equals(noticeMessage.getFId(), MIMClient.getUsername())) {
                                            extMap.put("applyTeamResult", "1");
                                        } else {
                                            extMap.put("applyTeamResult", "2");
                                        }
                                        message.setMsgLocalExt(new Gson().toJson(extMap));
                                        MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                                    }
                                }
                            }
                        }
                        // query pass_team_apply本地消息
                        passTeamApply(from, team_id ,noticeMessage.getFId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE: // 拒绝加群请求
                    try {
                        JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
                        // The operator is the notice sender and from is the applicant. The notice
                        // is saved and shown only to the applicant; for anyone else it only
                        // updates the stored application through rejectTeamApply.
                        String operator = noticeMessage.getFId();
                        String groupId = noticeJObj.optString("team_id");
                        String teamName = noticeJObj.optString("teamname");
                        String from = noticeJObj.optString("from");
                        if (!TextUtils.isEmpty(from) && TextUtils.equals(from, MIMClient.getUsername())) {
                            // 申请人是自己
                            needPostMessageEvent = true;
                            needInsert = true;
                        } else {
                            needPostMessageEvent = false;
                            needInsert = false;
                        }
                        rejectTeamApply(from, groupId, operator);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                case MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE: // 接受加群请求
                    try {
                        // Marks invites and applications as MEMBER_ADDED does, with the notice
                        // sender as operator, but the notice itself is never saved or shown, even
                        // when parsing failed.
                        JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
                        String from = noticeJObj.optString("from");
                        String operator = noticeMessage.getFId();
                        String groupId = noticeJObj.optString("team_id");
                        String teamName = noticeJObj.optString("teamname");
                        // 同意加群后更新本地邀请消息状态
                        List<IMMessage> results = MIMClient.getManager(MessageManager.class).query(from, MessageType.MESSAGE_NOTIFICATION_GROUP, MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE);
                        if (results != null && !results.isEmpty()) {
                            for (IMMessage message : results) {
                                if (message != null && !TextUtils.isEmpty(message.getBody())) {
                                    if (message.getBody().contains(groupId)) {
                                        HashMap<String, String> extMap = new HashMap<>();
                                        if (!TextUtils.isEmpty(operator) && TextUtils.equals(operator, MIMClient.getUsername())) {
                                            extMap.put("applyTeamResult", "1");
                                        } else {
                                            extMap.put("applyTeamResult", "2");
                                        }
                                        message.setMsgLocalExt(new Gson().toJson(extMap));
                                        MIMClient.getManager(MessageManager.class).createOrUpdate(message);
                                    }
                                }
                            }
                        }
                        // query pass_team_apply本地消息
                        passTeamApply(from, groupId, operator);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    needPostMessageEvent = false;
                    needInsert = false;
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE: // 被邀请添加群前置消息
                    // Deletes stored rows with the same body, sender and session before the notice
                    // is saved again at the end, so a repeated invite leaves a single copy.
                    SQLiteDatabase database = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
                    database.delete("Message", "body = ? and fId = ? and sId= ?", new String[]{noticeMessage.getBody(), noticeMessage.getFId(), noticeMessage.getSId()});
                    break;
                case MESSAGE_NOTIFICATION_GROUP_AV_CHAT: // 音视频群通知
                    // Whether the notice is saved and shown follows handleAVChatNotice's answer.
                    if (handleAVChatNotice(noticeMessage)) {
                        needInsert = true;
                        needPostMessageEvent = true;
                    } else {
                        needInsert = false;
                        needPostMessageEvent = false;
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED: // 群信息变更
                    try {
                        // The parsed team updates the stored row, and the event carries the row
                        // read back from the database rather than the parsed object. A missing
                        // teaminfo parses to null and nothing happens.
                        JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
                        String teamJson = noticeJObj.optString("teaminfo");
                        TeamInfo result = new Gson().fromJson(teamJson, TeamInfo.class);
                        if (result != null) {
                            DaoFactory.getTeamInfoDao().update(result);
                            MIMClient.getManager(EventManager.class).postTeamInfoChangeEvent(DaoFactory.getTeamInfoDao().queryForTeamId(result.getTeam_id()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED: // 成员移除
                    try {
                        JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
                        String fromId = noticeJObj.optString("from");
                        String teamId = noticeJObj.optString("team_id");
                        String teamname = noticeJObj.optString("teamname");
                        String nickInTeam = noticeJObj.optString("nick_in_team");
                        String fapp = noticeJObj.optString("fApp");

                        // 获取本地群信息，判断是否属于本群，不属于本群不处理
                        GroupChatManager.State state = MIMClient.getManager(GroupChatManager.class).exists(teamId);
                        if (state == GroupChatManager.State.EXIST || (state == GroupChatManager.State.UNKNOWN && MIMClient.getManager(GroupChatManager.class).exists(teamId) != null)) {
                            TeamInfo teamInfo = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
                            if (null != teamInfo) {
                                refreshGroupTopAccount(teamId, noticeJObj.optString("topAccount"), noticeJObj.optString("topAppkey"));
                                // 删除本地群成员
                                JSONArray targets = null;
                                // A missing targets or a JSON null counts as no targets; opt
                                // returns JSONObject.NULL for a JSON null, and its text is "null".
                                Object object = noticeJObj.opt("targets");
                                if (null != object && !TextUtils.equals(String.valueOf(object), "null")) {
                                    targets = (JSONArray) noticeJObj.opt("targets");
                                }
                                List<String> members = null;
                                if (null != targets && targets.length() > 0) {
                                    members = new ArrayList<>();
                                    for (int i = 0; i < targets.length(); i++) {
                                        String account = (String) targets.get(i);
                                        if (!TextUtils.isEmpty(account)) {
                                            members.add(account);
                                        }
                                    }
                                }
                                // The member row deleted is that of from, whatever targets holds.
                                DaoFactory.getGroupMemberDao().delete(teamId, fromId, fapp);

                                // If targets includes the current user, the user was removed: a
                                // quit event is posted and the notice is saved and shown. If the
                                // current user left on their own, the team is removed locally and
                                // a quit event posted but the notice is dropped. Any other removal
                                // is dropped.
                                if (null != members && members.contains(MIMClient.getUsername())) {
                                    // 本人被移出群
                                    MIMClient.getManager(EventManager.class).postTeamQuitEvent(teamId, fromId, teamname, nickInTeam);
                                } else if (TextUtils.equals(fromId, MIMClient.getUsername())) {
                                    // 本人主动退出
                                    MIMClient.getManager(GroupChatManager.class).removeTeamLocal(teamId);
                                    MIMClient.getManager(EventManager.class).postTeamQuitEvent(teamId, fromId, teamname, nickInTeam);
                                    needInsert = false;
                                    needPostMessageEvent = false;
                                } else {
                                    needInsert = false;
                                    needPostMessageEvent = false;
                                }
                            } else {
                                // 属于本群，但本地无群信息，丢弃不处理
                                needInsert = false;
                                needPostMessageEvent = false;
                            }
                        } else {
                            // 不属于本群，丢弃不处理
                            needInsert = false;
                            needPostMessageEvent = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED: // 群成员信息更改
                    needPostMessageEvent = true;
                    // The body is the member record: it is upserted, its nickname is copied into
                    // fName of that member's messages in the team, and the notice is saved and
                    // shown.
                    Member member = new Gson().fromJson(noticeMessage.getBody(), Member.class);
                    DaoFactory.getGroupMemberDao().createOrUpdate(member);
                    // 群成员备注改变同时，群会话消息里的fName也需要变更
                    MIMClient.getManager(MessageManager.class).updateFname(member.getAccount(), member.getTeam_id(), member.getNick_in_team());
                    break;
                case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED: // p2p模式 用户被加入群
                    // The body is the team record: it is updated or created, and the join event
                    // carries the row read back. The team id is cached in finally even when the
                    // database work failed, and the notice is never saved or shown.
                    TeamInfo newTeamInfo = new Gson().fromJson(noticeMessage.getBody(), TeamInfo.class);
                    try {
                        if (DaoFactory.getTeamInfoDao().queryForTeamId(newTeamInfo.getTeam_id()) != null) {
                            DaoFactory.getTeamInfoDao().update(newTeamInfo);
                        } else {
                            DaoFactory.getTeamInfoDao().create(newTeamInfo);
                        }

                        MIMClient.getManager(EventManager.class).postTeamJoinEvent(DaoFactory.getTeamInfoDao().queryForTeamId(newTeamInfo.getTeam_id()), noticeMessage);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        MIMClient.getManager(GroupChatManager.class).addCacheTeamid(newTeamInfo.getTeam_id());
                        needPostMessageEvent = false; // 不需要刷到UI
                    }
                    needInsert = false; // 不保存消息，不显示会话
                    break;
                case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED: // p2p模式 用户被移除群
                    // The team is removed locally whoever left; a quit event is posted only when
                    // the leaver is the current user. Both flags stay set, so the notice is saved
                    // and shown.
                    JSONObject noticeRescribeJObj = new JSONObject(noticeMessage.getBody());
                    String noticeresfId = noticeRescribeJObj.optString("from");
                    String noticeresteam_id = noticeRescribeJObj.optString("team_id");
                    String noticerescribeName = noticeRescribeJObj.optString("teamname");
                    String nick_in_teamnoticefId = noticeRescribeJObj.optString("nick_in_team");
                    String fApp = noticeRescribeJObj.optString("fApp"); //没用

                    // 本地删除组
                    MIMClient.getManager(GroupChatManager.class).removeTeamLocal(noticeresteam_id);
                    if (TextUtils.equals(noticeresfId, MIMClient.getUsername())) {
                        // 广播离开或者被踢出群
                        MIMClient.getManager(EventManager.class).postTeamQuitEvent(noticeresteam_id, noticeresfId, noticerescribeName, nick_in_teamnoticefId);
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_DISMISSED: // 已解散该组
                    // 入库前将notice消息的sid和toId设为单聊会话
                    try {
                        // Assigns the jsonObject variable declared in the PRIVATE_GROUP case,
                        // which is in scope for the whole switch. With delimiter D and user u1 the
                        // session id becomes teamDu1. If parsing fails before this, the notice
                        // keeps its group session but is still saved and shown.
                        jsonObject = new JSONObject(noticeMessage.getBody());
                        String fromId = jsonObject.optString("from");
                        String team_id = jsonObject.optString("team_id");
                        String teamname = jsonObject.optString("teamname");

                        noticeMessage.setSId("team" + MIMClient.getSidDelimiter() + MIMClient.getUsername());
                        noticeMessage.setToId(MIMClient.getUsername());
                        noticeMessage.setScene("p2p");

                        // 本地删除组
                        MIMClient.getManager(GroupChatManager.class).removeTeamLocal(team_id);

                        // 这里添加广播
                        MIMClient.getManager(EventManager.class).postGroupDismissEvent(fromId, team_id, teamname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    needPostMessageEvent = true;
                    break;

                default:
                    break;
            }

            // The single save point for group notices; an exception escaping a case jumps past it
            // to the catch.
            if (needInsert) {
                MIMClient.getManager(MessageManager.class).createOrUpdate(noticeMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return needPostMessageEvent;

    }

    /**
     * 刷新群置顶账号（topAccount、topAppkey）
     *
     * @param teamId
     * @param topAccountStr
     * @param topAppkeyStr
     */
    private void refreshGroupTopAccount(final String teamId, final String topAccountStr, final String topAppkeyStr) {
        // No scheduler is given, so the callable and the database update run synchronously on the
        // calling thread during subscribe. An empty topAccount or topAppkey leaves that field as
        // stored, while a JSON list such as ["u1","u2"] replaces it. A missing local team or an
        // unparsable list ends in the error consumer, which only logs, so the stored team is
        // unchanged.
        Flowable.fromCallable(new Callable<TeamInfo>() {
            @Override
            public TeamInfo call() throws Exception {
                TeamInfo teamInfo = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
                if (!TextUtils.isEmpty(topAccountStr)) {
                    ArrayList<String> topAccountArray = new Gson().fromJson(topAccountStr, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    teamInfo.setTopAccount(topAccountArray);
                }
                if (!TextUtils.isEmpty(topAppkeyStr)) {
                    ArrayList<String> topAppkey = new Gson().fromJson(topAppkeyStr, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    teamInfo.setTopAppkey(topAppkey);
                }
                return teamInfo;
            }
        }).subscribe(new Consumer<TeamInfo>() {
            @Override
            public void accept(TeamInfo teamInfo) throws Exception {
                if (null != teamInfo) {
                    DaoFactory.getTeamInfoDao().update(teamInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    /**
     * 音视频群通知处理
     *
     * @param noticeMessage
     * @return
     */
    private boolean handleAVChatNotice(IMMessage noticeMessage) {
        // Decides whether an AV chat notice is kept: CREATE and END for everyone, INVITE, REDIAL
        // and KICK_OUT only when targetUserIds includes the current user, any other operation
        // never. The AV event is posted for online notices regardless of that decision. A body
        // that is not JSON or lacks targetUserIds ends in the catch, returning false with no
        // event.
        boolean isReceive = false;
        try {
            JSONObject noticeJObj = new JSONObject(noticeMessage.getBody());
            String operation = noticeJObj.optString("operation");
            String roomId = noticeJObj.optString("roomId");
            JSONArray targetUserIdsArr = noticeJObj.optJSONArray("targetUserIds");
            ArrayList<String> targetUserIds = new ArrayList<>();
            // Duplicate ids are skipped, so each user appears once in first-seen order; the list
            // serves only the membership test below.
            for (int i = 0; i < targetUserIdsArr.length(); i++) {
                String user = (String) targetUserIdsArr.get(i);
                if (!targetUserIds.contains(user)) {
                    targetUserIds.add(user);
                }
            }
            MLog.d("sender:" + noticeMessage.getFId()
                    + "\r\nroomId:" + roomId
                    + "\r\noperation:" + operation
                    + "\ntargetIds:" + targetUserIdsArr.toString());
            if (TextUtils.equals(operation, "CREATE") || TextUtils.equals(operation, "END")) {
                isReceive = true;
            } else if (TextUtils.equals(operation, "INVITE") || TextUtils.equals(operation, "REDIAL") || TextUtils.equals(operation, "KICK_OUT")) {
                // 只有targetIds中的用户展示通知
                if (targetUserIds.contains(MIMClient.getUsername())) {
                    isReceive = true;
                }
            }
            if (!noticeMessage.isOffline()) { // 仅在线消息发送通知
                MIMClient.getManager(EventManager.class).postAVChatGroupNoticeEvent(noticeMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isReceive;
    }

    /**
     * save team members to db
     * @param teams
     */
    private void saveTeamMembers(MemberList teams) {
        // Each member is saved on its own, so one failed write is printed and the rest are still
        // saved. A null holder or null list saves nothing.
        if (teams != null && teams.getMemberList() != null) {
            for (Member member : teams.getMemberList()) {
                try {
                    DaoFactory.getGroupMemberDao().createOrUpdate(member);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks stored rows whose fId is the applicant and subType is "2", and whose body team_id
     * equals the team: applyTeamResult 1 when the operator is the current user, 2 otherwise, with
     * an empty operator counted as another user. Every matching row is updated and each posts a
     * TeamApplyEvent; rows with an empty or unparsable body are skipped.
     */
    private void passTeamApply(String passTeamFrom, String passTeamId, String passTeamOperator){
        SQLiteDatabase database = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
        Cursor passTeamCursor = database.query("Message", null, "fId = ? and subType = ?", new String[]{passTeamFrom, "2"}, null, null, null);
        if (passTeamCursor != null) {
            while (passTeamCursor.moveToNext()) {
                String body = passTeamCursor.getString(passTeamCursor.getColumnIndex("body"));
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject tmpObj = new JSONObject(body);
                        String team_id = tmpObj.optString("team_id");
                        if (team_id.equals(passTeamId)) {
                            IMMessage r = new IMMessage();
                            // parseCursor rebuilds the whole message from the current row, so
                            // saving it keeps the other columns while only the local extension
                            // changes.
                            r = MIMClient.getManager(MessageManager.class).parseCursor(passTeamCursor, r);
                            HashMap<String, String> extMap = new HashMap<>();
                            if (!TextUtils.isEmpty(passTeamOperator) && TextUtils.equals(passTeamOperator, MIMClient.getUsername())) {
                                extMap.put("applyTeamResult", "1");
                            } else {
                                extMap.put("applyTeamResult", "2");
                            }
                            r.setMsgLocalExt(new Gson().toJson(extMap));
                            MIMClient.getManager(MessageManager.class).createOrUpdate(r);
                            EventBus.getDefault().post(new TeamApplyEvent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            passTeamCursor.close();

        }
    }

    /**
     * Same lookup as passTeamApply, but marks 3 when the operator is the current user and 4
     * otherwise, and stops after the first matching row, so at most one application per call is
     * updated. It serves both a successful reject_team_apply response and a REJECT_INVITE notice.
     */
    private void rejectTeamApply(String rejectTeamFrom, String rejectTeamId, String rejectTeamOperator) {
        SQLiteDatabase database = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
        Cursor rejectTeamCursor = database.query("Message", null, "fId = ? and subType = ?", new String[]{rejectTeamFrom, "2"}, null, null, null);
        if (rejectTeamCursor != null) {
            while (rejectTeamCursor.moveToNext()) {
                String body = rejectTeamCursor.getString(rejectTeamCursor.getColumnIndex("body"));
                if (TextUtils.isEmpty(body)) {
                    continue;
                }
                try {
                    JSONObject tmpObj = new JSONObject(body);
                    String team_id = tmpObj.optString("team_id");
                    if (team_id.equals(rejectTeamId)) {
                        IMMessage r = new IMMessage();
                        r = MIMClient.getManager(MessageManager.class).parseCursor(rejectTeamCursor, r);
                        HashMap<String, String> extMap = new HashMap<>();
                        if (TextUtils.equals(rejectTeamOperator, MIMClient.getUsername())) {
                            extMap.put("applyTeamResult", "3");
                        } else {
                            extMap.put("applyTeamResult", "4");
                        }
                        r.setMsgLocalExt(new Gson().toJson(extMap));
                        MIMClient.getManager(MessageManager.class).createOrUpdate(r);
                        EventBus.getDefault().post(new TeamApplyEvent());
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rejectTeamCursor.close();
        }
    }
}
