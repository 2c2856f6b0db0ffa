/*
 * Joins and runs one conference session for an app. It first checks the join credentials against
 * an API server, then gets a session token from the media host that server returns. After that it
 * opens a WebSocket for conference events and builds the main media call and any outgoing
 * presentation. Most WebSocket events and stream callbacks are posted to mHandler on the main
 * looper, which updates the shared participant, roster and SSRC state and calls the
 * SELBEMEXListener. sendRequest builds its URLs from mcuHost, conference and token, which connect
 * and tokenRequested fill, so control requests only work after connect. Timers refresh the token,
 * poll media statistics and retry the WebSocket; disconnect and the two reconnect methods tear
 * them down.
 */
package com.selbemex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.selbemex.callbacks.CallBack;
import com.selbemex.callbacks.VCCallback;
import com.selbemex.entities.ConferenceStatus;
import com.selbemex.entities.ErrorCode;
import com.selbemex.entities.LayoutBean;
import com.selbemex.entities.MediaStats;
import com.selbemex.entities.Participant;
import com.selbemex.entities.Roster;
import com.selbemex.entities.Stage;
import com.selbemex.listeners.SELBEMEXCallListener;
import com.selbemex.listeners.SELBEMEXListener;
import com.selbemex.utils.BitmapUtil;
import com.selbemex.utils.LogcatUtil;
import com.selbemex.utils.OkHttpSSLSocketClient;
import com.selbemex.utils.OkHttpUtil;
import com.selbemex.utils.VCUtil;
import com.selbemex.webrtc.RTCManager;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SELBEMEX {

    /**
     * What codes for mHandler. Each WebSocket event or call callback that needs main-thread
     * handling is posted under one of these, and handleMessage switches on them.
     */
    private static final int MSG_LOCAL_STREAM = 0;
    private static final int MSG_REMOTE_STREAM = 1;
    private static final int MSG_LAYOUT = 2;
    private static final int MSG_UPDATE_STREAM = 3;
    private static final int MSG_PARTICIPANT_CREATE = 4;
    private static final int MSG_PARTICIPANT_UPDATE = 5;
    private static final int MSG_PARTICIPANT_REMOVE = 6;
    private static final int MSG_STAGE = 7;
    private static final int MSG_MESSAGE_RECEIVED = 8;
    private static final int MSG_DISCONNECT = 9;
    private static final int MSG_CALL_DISCONNECT = 10;
    private static final int MSG_PRESENTATION_START = 11;
    private static final int MSG_PRESENTATION_STOP = 12;
    private static final int MSG_PRESENTATION_FRAME = 13;
    private static final int MSG_CONFERENCE_UPDATE = 14;

    static final String TAG = "SELBEMEX";

    /**
     * Source of the platform flag, API and recorder servers, bandwidth, resolution, frame rate,
     * simulcast and logging switches, read at connect and call time.
     */
    SELBEMEXPreferences prefs;
    /**
     * connectTask and connectWebSocketTimer hold the one pending delayed WebSocket retry;
     * cancelReconnect clears both before a new one is scheduled.
     */
    private TimerTask connectTask;
    private Timer connectWebSocketTimer;
    private WebSocketClient mWebSocketClient;
    /**
     * Both timers are created lazily by refreshToken and updateMediaStats, and are cancelled and
     * nulled by disconnect and reconnectNewSessionCall so the next session makes fresh ones.
     */
    private Timer refreshTokenTimer;
    private Timer updateMediaStatsTimer;

    SELBEMEXListener listener;

    private SELBEMEXView localView;
    private SELBEMEXView remoteView;
    private SELBEMEXCall call;
    private SELBEMEXStatistics statistics;
    private VCPresentation presentation;
    private VCPresentationJPEG presentationJPEG;
    private VCPresentationBitmap presentationBitmap;
    private VCPresentationScreen presentationScreen;
    private VCPresentationVideo presentationVideo;
    private VCPresentationRawH264 presentationRawH264;
    private VCPresentationHDMIIN presentationHDMIIN;

    /**
     * Comes from the join response and goes into the RTMP destinations built by switchLiving and
     * switchRecorder.
     */
    String companyId;

    /**
     * Host for every sendRequest URL, the WebSocket URL and presentation image URLs; filled from
     * the join response in connect.
     */
    String mcuHost;
    /**
     * Set to the dialled number in connect, then replaced by the alias from the join response; it
     * is the service path segment of every API and WebSocket URL.
     */
    String conference;
    private String pin;
    private String apiServer;
    private String livingRecorderServer;
    /**
     * Starts as the device model name and is replaced by the name passed to connect; sent as
     * display_name with new_session and refresh_session.
     */
    private String displayName = Build.MODEL;
    private String account;
    private String checkdup;
    private String currentServiceType;

    /**
     * Media type for the main call; hideMe overrides it with recvOnly, and none skips the main
     * call entirely.
     */
    private CallType callType = CallType.video;
    /**
     * Stored layout string, resent to the call after a reconnect and when audio-only mode is
     * switched off; updateClayout sends a value without storing it here.
     */
    String clayout = "1:4";

    /**
     * The reconnect methods set RECONNECTING and disconnect sets DISCONNECTED; makeCall, the
     * call's onConnected and the stream messages branch on it.
     */
    public State state = State.IDLE;

    private Context context;


    /**
     * Gives RTCManager the context before any call is built, and starts log capture when the
     * preferences ask for it; disconnect stops that capture under the same check.
     */
    public SELBEMEX(Context context) {
        this.context = context;
        prefs = new SELBEMEXPreferences(context);
        RTCManager.getInstance().setActivityContext(context);

        if (prefs.isPrintLogs()) LogcatUtil.getInstance().start();
    }

    public void setSELBEMEXListener(SELBEMEXListener listener) {
        this.listener = listener;
    }

    /**
     * Records that the app chose the platform explicitly; while it stays false, connect takes the
     * choice from the preferences instead.
     */
    private boolean hasSetPlatform;

    /**
     * Takes effect on RTCManager at once, and from then on connect no longer overrides it from the
     * preferences.
     */
    public void setIsShitongPlatform(boolean isShitongPlatform) {
        RTCManager.setIsShitongPlatform(isShitongPlatform);
        hasSetPlatform = true;
    }

    /**
     * When left null, connect takes the API server from the preferences.
     */
    public void setApiServer(String server) {
        this.apiServer = server;
    }

    /**
     * When left null, connect takes it from the preferences; switchLiving and switchRecorder put
     * it into their RTMP destinations.
     */
    public void setLivingRecorderServer(String server) {
        this.livingRecorderServer = server;
    }

    /**
     * Sent with new_session only when non-null, so it must be set before connect or a reconnect to
     * take effect.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setOemID(String oemID) {
        this.oemID = oemID;
    }

    private String oemID = "default";

    /**
     * Like account, sent with new_session only when non-null.
     */
    public void setCheckdup(String checkdup) {
        this.checkdup = checkdup;
    }

    private boolean hideMe;

    /**
     * Adds hideme to new_session and forces the main call to recvOnly; both are read at connect
     * and at each reconnect.
     */
    public void setHideMe(boolean hideMe) {
        this.hideMe = hideMe;
    }

    /**
     * Read when the main call is added, so a change after the call exists takes effect only at the
     * next reconnect that rebuilds it.
     */
    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    /**
     * Stores the value that reconnects and audio-only switching resend; it does not reach a
     * running call, for which updateClayout is used.
     */
    public void setClayout(String clayout) {
        this.clayout = clayout;
    }

    /**
     * time and bsskey together select the timestamp-and-key join endpoint in connect; if either is
     * null, the password endpoint is used.
     */
    private String time;

    public void setTime(String time) {
        this.time = time;
    }

    private String bsskey;

    public void setBsskey(String bsskey) {
        this.bsskey = bsskey;
    }

    /**
     * Sent as token with the next new_session request and then cleared, so a later new-session
     * reconnect goes without it.
     */
    private String oneTimeToken;

    public void setOneTimeToken(String oneTimeToken) {
        this.oneTimeToken = oneTimeToken;
    }

    /**
     * When non-empty, sendRequest adds it as the Real-Owner header; tokenRequested overwrites it
     * with the value the server returns.
     */
    String owner;

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * When set, each call connect, first or reconnect, ends by sending clayout "1:0".
     */
    private boolean isP2P;

    public void setP2p(boolean p2p) {
        isP2P = p2p;
    }

    /**
     * Joins in two stages. First it posts the credentials to the API server, picking the endpoint
     * and body by the rules below. A body code of 200 fills mcuHost, conference, sipkey,
     * companyId, the record and live rights and pin from results, reports success and starts
     * makeCall. Any other code goes to both listener.onError and callBack.failure, while a
     * transport error reaches callBack only.
     */
    public void connect(String telNumber, String password, String displayName, CallBack callBack) {
        // Preference fallbacks apply only to values the app has not set, so explicit setters win.
        if (!hasSetPlatform) {
            RTCManager.setIsShitongPlatform(prefs.isShiTongPlatform());
        }

        if (apiServer == null) apiServer = prefs.getApiServer();

        if (livingRecorderServer == null)
            livingRecorderServer = prefs.getLivingRecorderServer();

        // conference and pin are used in the join body here, but the join response replaces both
        // before any media server request is made.
        this.conference = telNumber;
        this.pin = password;
        this.displayName = displayName;

        String url;
        JSONObject bodyJson = new JSONObject();
        // The timestamp-and-key path uses a platform-dependent URL and sends no display name; the
        // password path always uses the checkJoin endpoint.
        if (time != null && bsskey != null) {//时间戳和密钥方式
            if (RTCManager.isIsShitongPlatform()) {//适用于视通平台
                url = "https://" + apiServer + "/api/v3/meet/conference/meet/dot_out_call.shtml";
            } else {
                url = "https://" + apiServer + "/api/v3/app/conference/meet/dot_out_call.shtml";
            }
            try {
                bodyJson.put("joinAccount", telNumber);
                bodyJson.put("timestamp", time);
                bodyJson.put("secret_key", bsskey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//入会密码方式
            url = "https://" + apiServer + "/api/v3/meet/checkJoin.shtml";
            try {
                bodyJson.put("joinAccount", telNumber);
                bodyJson.put("joinPwd", password);
                bodyJson.put("participantName", displayName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The same JSON headers are used for both join paths.
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Accept", "application/json");
        headersMap.put("Content-type", "application/json");

        Log.i(TAG, "connect url:" + url);
        OkHttpUtil.doPost(url, bodyJson.toString(), headersMap, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.i(TAG, "connect failed :" + e.toString());
                callBack.failure(ErrorCode.apiServerConnectFailed.getDescription());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    // Any exception while reading or parsing, including a results value that is
                    // not a JSON object, ends in callBack.failure with the generic
                    // joinConferenceFailed text.
                    String jsonStr = response.body().string();
                    Log.i(TAG, "connect success");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {

                        String resultJson = jsonObject.optString("results");
                        JSONObject result = new JSONObject(resultJson);
                        mcuHost = result.optString("mcuHost");//WSS 和 HTTPS的地址
                        conference = result.optString("alias");//token验证时的alias
                        sipkey = result.optString("sipkey");
                        companyId = result.optString("companyId");
                        canRecord = result.optBoolean("isRecord");
                        canLive = result.optBoolean("isLive");
                        pin = result.optString("password");

                        // Success is reported before makeCall, so it does not mean a session token
                        // exists yet; token errors arrive later through listener.onError.
                        callBack.success("success");

                        makeCall();
                    } else {
                        String result = jsonObject.optString("results");
                        listener.onError(ErrorCode.joinConferenceFailed, result);
                        callBack.failure(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.failure(ErrorCode.joinConferenceFailed.getDescription());
                }
            }
        });

    }

    /**
     * Resets the bandwidth caps from the preferences, since tokenRequested only ever lowers them,
     * then asks for a session token. The callback below runs only when new_session answers 200. It
     * reports onConnected and opens the WebSocket. Unless the session was disconnected in the
     * meantime or the call type is none, it then adds the main call.
     */
    private void makeCall() {
        bandwidthOut = prefs.getBandwidthUp();
        bandwidthIn = prefs.getBandwidthDown();

        requestToken(new VCCallback() {
            @Override
            public void invoke(Object... args) {

                listener.onConnected();

                createWebSocket();

                // Only the media call is skipped here; the WebSocket above has already been
                // created by this point.
                if (state.equals(State.DISCONNECTED) || callType.equals(CallType.none)) {
                    return;
                }

                // With hideMe the main call is set up receive-only, whatever callType says.
                if (hideMe) {
                    addCall(CallType.recvOnly);
                } else {
                    addCall(callType);
                }

            }
        });
    }

    /**
     * Own participant id from new_session. It is used for sendLocalStatus, the own-role check on
     * participant updates, and the uuid on local streams and outgoing video statistics.
     */
    String uuid;
    /**
     * Session token from new_session, renewed by refresh_session. It goes in a request header, in
     * the query of GET requests, and in the WebSocket and presentation image URLs.
     */
    String token;

    /**
     * From the join response; it appears twice in each RTMP destination, as path segment and as
     * conferenceid.
     */
    String sipkey;
    /**
     * True only after a session whose service_type is lecture; it decides whether setLayout sends
     * a separate guest layout.
     */
    private boolean isvmr = false;
    private String role;
    private boolean allow1080p = false;
    private boolean chatEnabled = false;
    private boolean feccEnabled = false;
    private boolean rtmpEnabled = false;
    private boolean rtspEnabled = false;
    private boolean analyticsEnabled = false;
    private String serviceType;

    /**
     * Rights from the join response; switchRecorder and switchLiving return at once when theirs is
     * false.
     */
    boolean canRecord;
    boolean canLive;

    private boolean isPresentationPNG = false;

    /**
     * Last requested local states, kept so sendLocalStatus can report them and a reconnected call
     * can have them reapplied.
     */
    private boolean audioEnable = true;
    private boolean videoEnable = true;
    private boolean audioModelEnable = false;
    /**
     * Last layout taken from the WebSocket, reposted to mHandler after a reconnect; layoutJson
     * holds its raw text so identical layout events can be dropped.
     */
    private LayoutBean layout;
    private String layoutJson = "";

    /**
     * Start values that makeCall replaces from the preferences and tokenRequested may lower;
     * bandwidthOut is the high-quality upload bitrate in updateBandWidthByLayout.
     */
    int bandwidthIn = 800;
    int bandwidthOut = 800;

    private String remoteCallType;

    /**
     * SSRCs currently put into the remote SDP by updateSSRCByLayout. Each new layout is compared
     * against it to find streams to add and remove, and reconnects clear it.
     */
    private List<Long> lastSsrcs = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * Replaced by a new list on each stage event rather than changed in place, so a list already
     * handed to onStageVoice is not altered by this class.
     */
    private List<Stage> stages = Collections.synchronizedList(new ArrayList<Stage>());
    /**
     * One roster per video participant in the simulcast layout, keyed by participant uuid, plus
     * one keyed uuid + "-presentation" for a shared presentation; each roster carries its own
     * SELBEMEXView.
     */
    private Map<String, Roster> rosters = new ConcurrentHashMap<>();
    /**
     * Filled from create and update events, including the anonymous living, recorder and mgr
     * entries, keyed by uuid; the live and record switches search it by display name.
     */
    private Map<String, Participant> participants = new ConcurrentHashMap<>();
    /**
     * STUN URLs from the session response; left as they were when a response has no stun field.
     */
    List<String> stuns;

    private Gson gson = new Gson();

    /**
     * Returns the live map itself, so the caller sees later changes and any change it makes
     * affects this class.
     */
    public Map<String, Participant> getParticipants() {
        return participants;
    }

    /**
     * True only after a lecture session response; gateway and other types leave the earlier value.
     */
    public boolean isVMR() {
        return isvmr;
    }

    public boolean canRecord() {
        return canRecord;
    }

    public boolean canLive() {
        return canLive;
    }

    /**
     * Tears down everything tied to the old session (timers, socket, call, presentations and
     * queued handler messages), then runs makeCall, which fetches a new token. State is set to
     * RECONNECTING first. The stream handlers then reuse the existing views, and the new call's
     * onConnected restores the stored layout and local states.
     */
    public void reconnectNewSessionCall() {

        this.state = State.RECONNECTING;
        OkHttpUtil.resetClient();
        RTCManager.getInstance().mediaStreamReleaseAll();
        if (refreshTokenTimer != null) {
            refreshTokenTimer.cancel();
            refreshTokenTimer = null;
        }
        if (updateMediaStatsTimer != null) {
            updateMediaStatsTimer.cancel();
            updateMediaStatsTimer = null;
        }
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            mWebSocketClient = null;
        }
        if (call != null) {
            call.disconnect(false);
            call = null;
        }
        stopPresentation();
        // Clearing the handler drops queued events of the old session, such as a pending layout,
        // and also the delayed unauthorized disconnect posted in onConnected.
        mHandler.removeCallbacksAndMessages(null);
        // Cleared so the first layout of the new call counts every SSRC as new.
        lastSsrcs.clear();

        //reconnect
        makeCall();
    }

    /**
     * Consecutive refresh_session failures; a successful refresh resets it to 0.
     */
    private int failedTimes = 0;

    /**
     * 只重连媒体流和webrtc连接（非视通平台同时重连WebSocket），会话token保持不变
     */
    public void reconnectOnlyMediaCall() {
        // Keeps the token and leaves the refresh and statistics timers running. On the Shitong
        // platform the same call object is disconnected and made again. Elsewhere the call is
        // dropped and rebuilt through addCall, and the WebSocket reopens after a one-second delay.
        state = State.RECONNECTING;
        OkHttpUtil.resetClient();
        RTCManager.getInstance().mediaStreamReleaseAll();
        stopPresentation();
        mHandler.removeCallbacksAndMessages(null);
        lastSsrcs.clear();

        if (RTCManager.isIsShitongPlatform()) {
            if (call != null) {
                call.disconnect(true);
                // The reused call keeps the listener set in addCall, so its onConnected sees
                // RECONNECTING and restores the layout and local states.
                call.makeCall(this, callType);
            }
        } else {
            if (call != null) {
                call.disconnect(true);
                // Nulling call lets addCall below build a new SELBEMEXCall; addCall does nothing
                // for main call types while one exists.
                call = null;
            }

            reconnectWebSocket();

            if (state.equals(State.DISCONNECTED) || callType.equals(CallType.none)) {
                return;
            }

            if (hideMe) {
                addCall(CallType.recvOnly);
            } else {
                addCall(callType);
            }
        }
    }

    /**
     * Ends the session. Everything is stopped, including any pending WebSocket retry, before
     * end_session is sent. token is still set at that point, so that request carries it like the
     * others. context is cleared last.
     */
    public void disconnect() {
        // Set first, so a token reply still in flight skips adding the main call in makeCall.
        this.state = State.DISCONNECTED;
        RTCManager.getInstance().mediaStreamReleaseAll();
        RTCManager.getInstance().clearActivityContext();

        if (refreshTokenTimer != null) {
            refreshTokenTimer.cancel();
            refreshTokenTimer = null;
        }

        if (updateMediaStatsTimer != null) {
            updateMediaStatsTimer.cancel();
            updateMediaStatsTimer = null;
        }

        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            mWebSocketClient = null;
        }

        if (call != null) {
            call.disconnect(false);
            call = null;
        }

        cancelReconnect();
        stopPresentation();
        mHandler.removeCallbacksAndMessages(null);
        // The end_session reply is ignored.
        sendRequest("end_session", "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {
            }
        });

        if (prefs.isPrintLogs()) LogcatUtil.getInstance().stop();

        context = null;
    }

    /**
     * Posts disconnect with no body. As with the control requests below, the reply is ignored, and
     * only a socket timeout reaches listener.onError.
     */
    public void disconnectAll() {
        sendRequest("disconnect", "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    /**
     * Posts lock or unlock with no body.
     */
    public void setConferenceLock(boolean enabled) {
        String request = enabled ? "lock" : "unlock";
        sendRequest(request, "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {
            }
        });
    }

    /**
     * The participant requests below all post to a participants/<uuid>/ sub-path built from the
     * given uuid, with no body.
     */
    public void disconnectParticipant(String uuid) {
        String request = "participants/" + uuid + "/disconnect";
        sendRequest(request, "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    public void setParticipantMute(String uuid, boolean isMute) {
        String request = "participants/" + uuid + "/";
        request += isMute ? "mute" : "unmute";
        sendRequest(request, "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    public void setParticipantVideoMute(String uuid, boolean isMute) {
        String request = "participants/" + uuid + "/";
        // Video mute uses the hard_vmute and hard_uvmute commands rather than mute and unmute.
        request += isMute ? "hard_vmute" : "hard_uvmute";
        sendRequest(request, "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    public void setParticipantStick(String uuid, boolean isStick) {
        String request = "participants/" + uuid + "/";
        request += isStick ? "stick" : "unstick";
        sendRequest(request, "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    public void unlockParticipant(String uuid) {
        String request = "participants/" + uuid + "/unlock";
        sendRequest(request, "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    public void setMuteAllGuests(boolean isMute) {
        String request = isMute ? "muteguests" : "unmuteguests";
        sendRequest(request, "POST", null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {
            }
        });
    }

    public void setParticipantName(String uuid, String newname) {
        // The new name travels as the text entry of the map parameters, not as a JSON body.
        String request = "participants/" + uuid + "/overlaytext";

        Map<String, String> params = new HashMap<>();
        params.put("text", newname);

        sendRequest(request, "POST", params, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {
            }
        });
    }

    public void setParticipantRole(String uuid, String role) {
        // Any role other than chair or guest returns without sending a request.
        if (!("chair".equals(role) || "guest".equals(role))) return;

        String request = "participants/" + uuid + "/role";

        Map<String, String> params = new HashMap<>();
        params.put("role", role);

        sendRequest(request, "POST", params, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {
            }
        });
    }

    /**
     * Sends override_layout with two entries: one for the hosts audience with hostLayout and one
     * with an empty audience. The second gets guestLayout only in a lecture session (isvmr).
     * Otherwise both entries carry hostLayout; for example setLayout(h, g) in a conference sends h
     * twice and never g.
     */
    public void setLayout(String hostLayout, String guestLayout) {
        String request = "override_layout";
        JSONObject params = new JSONObject();
        JSONArray layouts = new JSONArray();
        JSONObject host_layout = new JSONObject();
        JSONObject guest_layout = new JSONObject();

        try {
            host_layout.put("audience", "hosts");
            host_layout.put("actors", new JSONArray());
            host_layout.put("vad_backfill", true);
            host_layout.put("layout", hostLayout);
            host_layout.put("plus_n", "auto");
            host_layout.put("actors_overlay_text", "auto");

            guest_layout.put("audience", "");
            guest_layout.put("actors", new JSONArray());
            guest_layout.put("vad_backfill", true);
            guest_layout.put("layout", isvmr ? guestLayout : hostLayout);
            guest_layout.put("plus_n", "auto");
            guest_layout.put("actors_overlay_text", "auto");

            layouts.put(host_layout);
            layouts.put(guest_layout);

            params.put("layouts", layouts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(request, "POST", null, params.toString(), new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });

    }

    /**
     * Passes the value to the current call only: with no call nothing happens, and the stored
     * clayout is not changed.
     */
    public void updateClayout(String clayout) {
        if (call != null) call.updateClayout(clayout);
    }

    public String[] getCameraDevices() {
        return RTCManager.getInstance().getCameraDevices();
    }

    public void switchCamera() {
        if (call != null) call.switchCamera();
    }

    public void switchCamera(String cameraName) {
        if (call != null) call.switchCamera(cameraName);
    }

    public void updateVideoImage(Bitmap bitmap) {
        if (call != null) call.updateVideoImage(bitmap);
    }

    /**
     * On the Shitong platform each local state change is also reported through changeLocalStatus;
     * elsewhere only the call is told.
     */
    public void setVideoEnable(boolean enable) {
        videoEnable = enable;
        if (call != null) call.setVideoEnable(enable);

        if (RTCManager.isIsShitongPlatform()) sendLocalStatus();
    }

    /**
     * The call's onConnected uses this form with sendBlackFrame true when reapplying the video
     * state after a reconnect.
     */
    public void setVideoEnable(boolean enable, boolean sendBlackFrame) {
        videoEnable = enable;
        if (call != null) call.setVideoEnable(enable, sendBlackFrame);

        if (RTCManager.isIsShitongPlatform()) sendLocalStatus();
    }

    public void setAudioEnable(boolean enable) {
        audioEnable = enable;
        if (call != null) call.setAudioEnable(enable);

        if (RTCManager.isIsShitongPlatform()) sendLocalStatus();
    }

    /**
     * Audio-only mode sends "0:0" as clayout; turning it off resends the stored clayout, not
     * whatever updateClayout last sent.
     */
    public void setAudioModelEnable(boolean enable) {
        audioModelEnable = enable;
        if (enable) {
            updateClayout("0:0");
        } else {
            updateClayout(clayout);
        }

        if (RTCManager.isIsShitongPlatform()) sendLocalStatus();
    }

    /**
     * Audio and camera flags are inverted: enabled sends 0 and disabled sends 1, while ismute is 1
     * when audio-only mode is on. Example: audio on, camera off and audio-only off give
     * local_audio 0, local_camera 1, ismute 0. The path uses the uuid from new_session.
     */
    private void sendLocalStatus() {
        String request = "participants/" + uuid + "/changeLocalStatus";

        JSONObject params = new JSONObject();
        try {
            params.put("local_audio", audioEnable ? 0 : 1);
            params.put("local_camera", videoEnable ? 0 : 1);
            params.put("ismute", audioModelEnable ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(request, "POST", null, params.toString(), new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });

    }

    /**
     * Chat goes out as map parameters with type text/plain and the message as payload.
     */
    public void sendChatMessage(String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "text/plain");
        params.put("payload", msg);

        sendRequest("message", "POST", params, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {

            }
        });
    }

    /**
     * Builds the request body by platform: a JSON body on the Shitong platform, map parameters
     * elsewhere. Only the map form adds streaming=yes, and only for the anonymous_recorder and
     * anonymous_living names used by switchRecorder and switchLiving. A reply other than 200
     * reaches listener.onError with the response text. A failure without an HTTP status arrives as
     * code 0 and is reported the same way.
     */
    public void dialOut(String destination, String protocol, String display_name, String role) {
        if (RTCManager.isIsShitongPlatform()) {
            JSONObject params = new JSONObject();
            try {
                params.put("destination", destination);
                params.put("protocol", protocol);
                params.put("remote_display_name", display_name);
                params.put("role", role);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendRequest("dial", "POST", null, params.toString(), new VCCallback() {
                @Override
                public void invoke(Object... args) {
                    if ((int) args[0] == 200) {
                        try {
                            new JSONObject((String) args[1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, "dial failed");
                        listener.onError(ErrorCode.interfaceRequestFailed, "dial " + (String) args[1]);
                    }
                }
            });

        } else {
            Map<String, String> params = new HashMap<>();
            params.put("destination", destination);
            params.put("protocol", protocol);
            params.put("remote_display_name", display_name);
            params.put("role", role);
            if (display_name.equals("anonymous_recorder") || display_name.equals("anonymous_living")) {
                params.put("streaming", "yes");
            }

            sendRequest("dial", "POST", params, null, new VCCallback() {
                @Override
                public void invoke(Object... args) {
                    if ((int) args[0] == 200) {
                        try {
                            new JSONObject((String) args[1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, "dial failed");
                        listener.onError(ErrorCode.interfaceRequestFailed, "dial " + (String) args[1]);
                    }
                }
            });

        }
    }

    /**
     * Needs canLive from the join response. On the Shitong platform it just sends live or unlive.
     * Elsewhere streaming is a dial-out participant named anonymous_living. Switching on dials one
     * only when none is in participants; switching off disconnects the one found. With several
     * matches, the last one iterated is used.
     */
    public void switchLiving(boolean on) {
        if (!canLive) return;

        if (RTCManager.isIsShitongPlatform()) {
            sendRequest(on ? "live" : "unlive", "POST", null, null, new VCCallback() {
                @Override
                public void invoke(Object... args) {
                }
            });
        } else {
            Participant livingParticipant = null;

            for (String participantId : participants.keySet()) {
                if (participants.get(participantId).getDisplay_name().equals("anonymous_living")) {
                    livingParticipant = participants.get(participantId);
                }
            }

            if (on) {
                if (livingParticipant == null) {
                    String destination = "rtmp://" + livingRecorderServer + "/living/" + sipkey + "?entid=" + companyId + "&conferenceid=" + sipkey;
                    String protocol = "rtmp";
                    String display_name = "anonymous_living";
                    String role = "guest";
                    dialOut(destination, protocol, display_name, role);
                }
            } else {
                if (livingParticipant != null)
                    disconnectParticipant(livingParticipant.getUuid());
            }
        }
    }

    /**
     * Same scheme as switchLiving, gated by canRecord, with the recorder path and the
     * anonymous_recorder name.
     */
    public void switchRecorder(boolean on) {
        if (!canRecord) return;
        if (RTCManager.isIsShitongPlatform()) {
            sendRequest(on ? "record" : "unrecord", "POST", null, null, new VCCallback() {
                @Override
                public void invoke(Object... args) {
                }
            });
        } else {
            Participant recorderParticipant = null;

            for (String participantId : participants.keySet()) {
                if (participants.get(participantId).getDisplay_name().equals("anonymous_recorder")) {
                    recorderParticipant = participants.get(participantId);
                }
            }
            if (on) {
                if (recorderParticipant == null) {
                    String destination = "rtmp://" + livingRecorderServer + "/recorder/" + sipkey + "?entid=" + companyId + "&conferenceid=" + sipkey;
                    String protocol = "rtmp";
                    String display_name = "anonymous_recorder";
                    String role = "guest";
                    dialOut(destination, protocol, display_name, role);
                }
            } else {
                if (recorderParticipant != null)
                    disconnectParticipant(recorderParticipant.getUuid());
            }
        }
    }

    // ********** VCPresentationJPEG ********** //

    public void sendPresentationImage(File image) {
        // Builds the JPEG presentation on first use, then converts by path: a path containing .png
        // goes through pngToJpeg, one containing .jpg goes through jpgToJpeg. Anything else is
        // sent as given; a converted file is opened from the path BitmapUtil returns.
        if (presentationJPEG == null) {
            addCall(CallType.picture);
        }
        if (image.getPath().contains(".png")) {//png格式先转换为jpeg
            BitmapUtil bu = new BitmapUtil(context);
            String dstPath = bu.pngToJpeg(image.getPath());
            image = new File(dstPath);
        } else if (image.getPath().contains(".jpg")) {
            BitmapUtil bu = new BitmapUtil(context);
            String dstPath = bu.jpgToJpeg(image.getPath());
            image = new File(dstPath);
        }

        presentationJPEG.sendPresentationImage(image);
    }

    /**
     * Same first-use setup as the file version; the bitmap is passed straight on with no
     * conversion.
     */
    public void sendPresentationImage(Bitmap bitmap) {
        if (presentationJPEG == null) {
            addCall(CallType.picture);
        }
        presentationJPEG.sendPresentationImage(bitmap);
    }

    // ********** VCPresentationBitmap ********** //

    Bitmap firstSendBitmap;

    /**
     * On first use the bitmap is only kept in firstSendBitmap while the bitmap presentation is
     * built and the camera is reduced. Later bitmaps go straight to the existing presentation.
     */
    public void sendPresentationBitmap(Bitmap bitmap) {

        if (presentationBitmap == null) {
            firstSendBitmap = bitmap;
            addCall(CallType.bitmap);
            changeBigVideoToSmall();
        } else {
            presentationBitmap.sendPresentationBitmap(bitmap);
        }
    }


    // ********** VCPresentationScreen ********** //

    public void sendPresentationScreen() {
        // A running screen share is stopped and a new one started. stopPresentation ends every
        // presentation kind, not only the screen, and restores the camera before it is reduced
        // again here.
        if (presentationScreen != null) stopPresentation();
        if (presentationScreen == null) {
            addCall(CallType.screen);
            changeBigVideoToSmall();
        }
    }

    // ********** VCPresentationVideo ********** //

    public void sendPresentationVideo(String videoFilePath) {

        // Creates the video-file presentation and reduces the camera on first use; every call,
        // first or not, passes the file path on.
        if (presentationVideo == null) {
            addCall(CallType.videoFile);
            changeBigVideoToSmall();
        }
        presentationVideo.sendPresentationVideo(videoFilePath);
    }

    // ********** VCPresentationRawH264 ********** //

    public void sendPresentationRawH264() {
        // The raw H.264 queue is set up before the presentation is built; frames then arrive
        // through putRawH264Data.
        if (presentationRawH264 == null) {
            RTCManager.getInstance().initRawH264Queue();
            addCall(CallType.rawH264);
            changeBigVideoToSmall();
        }
    }

    public void putRawH264Data(byte[] data) {
        // Frames are dropped while no raw H.264 presentation is running.
        if (presentationRawH264 != null) RTCManager.getInstance().putRawH264Data(data);
    }


    // ********** VCPresentationHDMIIN ********** //
    public void sendPresentationHDMIIN() {
        // Unlike bitmap, screen, video file and raw H.264, HDMI input leaves the camera format as
        // it is, though stopPresentation still restores it afterwards.
        if (presentationHDMIIN == null) {
            addCall(CallType.HDMI_IN);
        }
    }

    /**
     * Last bitrate chosen by updateBandWidthByLayout; it stays 0 until a layout with a quality
     * arrives, and recoverBigVideo reuses it.
     */
    int bandwidthUpdate;

    /**
     * Lowers the camera stream named bigVideo to 320x180 at 15 fps, with 200 as the bitrate
     * argument.
     */
    private void changeBigVideoToSmall() {
        RTCManager.getInstance().adaptVideoSourceOutputFormat("bigVideo", 320, 180, 15);
        RTCManager.getInstance().setStreamParameters(0, 1000L, 200, 15);
    }

    /**
     * Restores the upload resolution and frame rate from the preferences and the bitrate last
     * chosen from the layout.
     */
    private void recoverBigVideo() {
        RTCManager.getInstance().adaptVideoSourceOutputFormat("bigVideo", prefs.getVideoWidthUp(), prefs.getVideoHeightUP(), prefs.getFpsUp());
        RTCManager.getInstance().setStreamParameters(0, 1000L, bandwidthUpdate, prefs.getFpsMax());
    }

    // ********** Presentation ********** //

    public void stopPresentation() {

        // Disconnects and clears each presentation kind that is running and does nothing for kinds
        // that are not, so it can be called with none active. Whiteboard and JPEG leave the camera
        // as is. The others each call recoverBigVideo, so it runs once per running kind.
        if (presentation != null) {
            presentation.disconnect();
            presentation = null;
        }

        if (presentationJPEG != null) {
            presentationJPEG.disconnect();
            presentationJPEG = null;
        }

        if (presentationBitmap != null) {
            presentationBitmap.disconnect();
            presentationBitmap = null;
            recoverBigVideo();
        }

        if (presentationScreen != null) {
            presentationScreen.disconnect();
            presentationScreen = null;
            recoverBigVideo();
        }

        if (presentationVideo != null) {
            presentationVideo.disconnect();
            presentationVideo = null;
            recoverBigVideo();
        }

        if (presentationRawH264 != null) {
            presentationRawH264.disconnect();
            RTCManager.getInstance().releaseRawH264Queue();
            presentationRawH264 = null;
            recoverBigVideo();
        }

        if (presentationHDMIIN != null) {
            presentationHDMIIN.disconnect();
            presentationHDMIIN = null;
            recoverBigVideo();
        }
    }

    // ********** 白板 ********** //

    public void startWhiteboard() {
        // Builds the whiteboard presentation only if none exists, then requests start_whiteboard;
        // the null method becomes POST in sendRequest.
        if (presentation == null) {
            presentation = new VCPresentation();
            presentation.makeCall(this);
        }
        String request = "start_whiteboard";
        sendRequest(request, null, null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {
            }
        });

    }

    /**
     * Disconnects any whiteboard presentation and sends stop_whiteboard even when none was
     * running.
     */
    public void stopWhiteboard() {
        if (presentation != null) {
            presentation.disconnect();
            presentation = null;
        }
        String request = "stop_whiteboard";
        sendRequest(request, null, null, null, new VCCallback() {
            @Override
            public void invoke(Object... args) {
            }
        });

    }

    /**
     * Returns an empty list until the stats timer has created a statistics object. For each SSRC,
     * simulcast mode adds one entry per roster holding that SSRC, tagged with the roster uuid.
     * Otherwise only incoming video is added, tagged with the own uuid. In both modes, audio then
     * gives an entry with no uuid, and outgoing video one tagged with the own uuid.
     */
    public synchronized List<MediaStats> getMediaStatistics() {//请主动调用，以获取库内部对statistics的更新。
        List<MediaStats> mediaStatsList = new ArrayList<>();
        if (statistics == null) return mediaStatsList;

        Map<Long, SELBEMEXStatistics.VCStreamStats> stats = statistics.getStats();

        for (Long ssrc : stats.keySet()) {

            // Rosters get their SSRCs from updateSSRCByLayout. Example: rosters A with 101 and B
            // with 102, and stats for 101 and 102, give two entries tagged A and B.
            if (prefs.isSimulcast()) {//多视频流
                for (String uuid : rosters.keySet()) {
                    if (ssrc.longValue() == rosters.get(uuid).getSsrc().longValue()) {
                        MediaStats mediaStats = new MediaStats();
                        mediaStats.setUuid(rosters.get(uuid).getUuid());
                        mediaStats.setDirection(stats.get(ssrc).getDirection());
                        mediaStats.setMediaType(stats.get(ssrc).getMediaType());
                        mediaStats.setResolution(stats.get(ssrc).getResolution());
                        mediaStats.setCodec(stats.get(ssrc).getCodec());
                        mediaStats.setFrameRate(stats.get(ssrc).getFrameRate());
                        mediaStats.setBitrate(stats.get(ssrc).getBitrate());
                        mediaStats.setPackets(stats.get(ssrc).getPackets());
                        mediaStats.setPacketsLost(stats.get(ssrc).getPacketsLost());
                        mediaStats.setFractionLost(stats.get(ssrc).getFractionLost());
                        mediaStats.setJitter(stats.get(ssrc).getJitter());
                        mediaStatsList.add(mediaStats);
                    }
                }

            } else {
                if (stats.get(ssrc).getMediaType().equals("video") && stats.get(ssrc).getDirection().equals("in")) {
                    MediaStats mediaStats = new MediaStats();
                    // Without simulcast the incoming video entry carries the own uuid, not a
                    // remote participant's.
                    mediaStats.setUuid(uuid);
                    mediaStats.setDirection(stats.get(ssrc).getDirection());
                    mediaStats.setMediaType(stats.get(ssrc).getMediaType());
                    mediaStats.setResolution(stats.get(ssrc).getResolution());
                    mediaStats.setCodec(stats.get(ssrc).getCodec());
                    mediaStats.setFrameRate(stats.get(ssrc).getFrameRate());
                    mediaStats.setBitrate(stats.get(ssrc).getBitrate());
                    mediaStats.setPackets(stats.get(ssrc).getPackets());
                    mediaStats.setPacketsLost(stats.get(ssrc).getPacketsLost());
                    mediaStats.setFractionLost(stats.get(ssrc).getFractionLost());
                    mediaStats.setJitter(stats.get(ssrc).getJitter());
                    mediaStatsList.add(mediaStats);
                }
            }

            if (stats.get(ssrc).getMediaType().equals("audio")) {
                MediaStats mediaStats = new MediaStats();
                mediaStats.setDirection(stats.get(ssrc).getDirection());
                mediaStats.setMediaType(stats.get(ssrc).getMediaType());
                mediaStats.setResolution(stats.get(ssrc).getResolution());
                mediaStats.setCodec(stats.get(ssrc).getCodec());
                mediaStats.setFrameRate(stats.get(ssrc).getFrameRate());
                mediaStats.setBitrate(stats.get(ssrc).getBitrate());
                mediaStats.setPackets(stats.get(ssrc).getPackets());
                mediaStats.setPacketsLost(stats.get(ssrc).getPacketsLost());
                mediaStats.setFractionLost(stats.get(ssrc).getFractionLost());
                mediaStats.setJitter(stats.get(ssrc).getJitter());
                mediaStatsList.add(mediaStats);
            }
            if (stats.get(ssrc).getMediaType().equals("video") && stats.get(ssrc).getDirection().equals("out")) {
                MediaStats mediaStats = new MediaStats();
                mediaStats.setUuid(uuid);
                mediaStats.setDirection(stats.get(ssrc).getDirection());
                mediaStats.setMediaType(stats.get(ssrc).getMediaType());
                mediaStats.setResolution(stats.get(ssrc).getResolution());
                mediaStats.setCodec(stats.get(ssrc).getCodec());
                mediaStats.setFrameRate(stats.get(ssrc).getFrameRate());
                mediaStats.setBitrate(stats.get(ssrc).getBitrate());
                mediaStats.setPackets(stats.get(ssrc).getPackets());
                mediaStats.setPacketsLost(stats.get(ssrc).getPacketsLost());
                mediaStats.setFractionLost(stats.get(ssrc).getFractionLost());
                mediaStats.setJitter(stats.get(ssrc).getJitter());
                mediaStatsList.add(mediaStats);
            }
        }

        return mediaStatsList;
    }

    // ********** API ********** //

    private void requestToken(final VCCallback callback) {
        // Builds the new_session body from the display name and the optional hideme, account,
        // checkdup and one-time token. It adds the preferred download width, height and fps from
        // the preferences. The reply goes to tokenRequested together with the caller's callback.
        JSONObject params = new JSONObject();
        try {
            params.put("display_name", displayName);
            if (hideMe) params.put("hideme", "yes");
            if (account != null) params.put("account", account);
            if (checkdup != null) params.put("checkdup", checkdup);
            if (oneTimeToken != null) {
                params.put("token", oneTimeToken);
                // Cleared as soon as it is added, so the one-time token goes out with a single
                // new_session only.
                oneTimeToken = null;
            }

            params.put("expected_width", prefs.getVideoWidthDown());
            params.put("expected_height", prefs.getVideoHeightDown());
            params.put("expected_fps", prefs.getFpsDown());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest("new_session", "POST", null, params.toString(), new VCCallback() {
            @Override
            public void invoke(Object... args) {
                tokenRequested((int) args[0], (String) args[1], callback);
            }
        });
    }

    /**
     * On 200 it reads the session fields, lowers the bandwidth caps, starts token refresh and
     * fetches service_status, then runs callback. callback runs even when parsing fails part way.
     * Any other code reports joinConferenceFailed and does not run callback, so makeCall stops
     * there.
     */
    private void tokenRequested(int code, String responStr, VCCallback callback) {
        if (code == 200) {
            try {
                JSONObject json = new JSONObject(responStr);
                String resultjson = json.optString("result");
                JSONObject result = new JSONObject(resultjson);
                this.token = result.optString("token");
                this.uuid = result.optString("participant_uuid");
                this.role = result.optString("role");
                listener.onRoleUpdate(role);
                this.owner = result.optString("owner");
                String service_type = result.optString("service_type");

                // gateway and any other service_type leave isvmr as it was.
                switch (service_type) {
                    case "conference":
                        isvmr = false;
                        break;
                    case "lecture":
                        isvmr = true;
                        break;
                    case "gateway":
                        break;
                }

                chatEnabled = result.optBoolean("chat_enabled");
                feccEnabled = result.optBoolean("fecc_enabled");
                rtmpEnabled = result.optBoolean("rtmp_enabled");
                rtspEnabled = result.optBoolean("rtsp_enabled");
                analyticsEnabled = result.optBoolean("analytics_enabled");
                allow1080p = result.optBoolean("allow_1080p");
                serviceType = result.optString("service_type");
                remoteCallType = result.optString("call_type");
                // stun arrives as a JSON array; only each entry's url is kept.
                if (result.has("stun")) {
                    stuns = new ArrayList<>();
                    JSONArray stunArr = new JSONArray(result.optString("stun"));
                    for (int i = 0; i < stunArr.length(); i++) {
                        JSONObject temp = (JSONObject) stunArr.get(i);
                        stuns.add(temp.optString("url"));
                    }
                }

                // Example: preferences give 800 and the server says 512, so 512 - 64 = 448, which
                // is below 800 and becomes bandwidthIn. A server value of 1024 gives 960 and 800
                // stays; the caps are only lowered.
                if (result.has("bandwidth_in")) {
                    int struIn = result.optInt("bandwidth_in") - 64;
                    if (struIn < bandwidthIn) {
                        bandwidthIn = struIn;
                    }
                }

                if (result.has("bandwidth_out")) {
                    int strOut = result.optInt("bandwidth_out") - 64;
                    if (strOut < bandwidthOut) {
                        bandwidthOut = strOut;
                    }
                }

                if (token != null) {
                    // Refresh runs at one fifth of the expiry: expires 120, also the default,
                    // gives 120 * 1000 / 5 = 24000 ms, so refresh_session goes out every 24 s.
                    int t = result.has("expires") ? result.getInt("expires") : 120;
                    refreshToken(t * 1000 / 5);

                    //获取会议状态
                    sendRequest("service_status", "GET", null, null, new VCCallback() {
                        @Override
                        public void invoke(Object... args) {
                            // The status goes through mHandler as a conference update, the same
                            // path the service_update WebSocket event takes.
                            if ((int) args[0] == 200) {
                                try {
                                    JSONObject json = new JSONObject((String) args[1]);
                                    String resultjson = json.optString("result");
                                    ConferenceStatus conferenceStatus = gson.fromJson(resultjson, ConferenceStatus.class);

                                    Message message = Message.obtain();
                                    message.what = MSG_CONFERENCE_UPDATE;
                                    message.obj = conferenceStatus;
                                    mHandler.sendMessage(message);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Log.i(TAG, "service_status failed");
                                listener.onError(ErrorCode.interfaceRequestFailed, "service_status " + (String) args[1]);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (callback != null) callback.invoke();
        } else {
            Log.i(TAG, "tokenRequested faild" + responStr);
            // The reason is the raw body, unless the body parses as JSON with status failed, in
            // which case its result text is used.
            String reason = responStr;
            try {
                JSONObject json = new JSONObject(responStr);
                if (json.optString("status").equals("failed")) reason = json.optString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onError(ErrorCode.joinConferenceFailed, reason);
        }
    }

    /**
     * Schedules a repeating refresh_session with the given period, also used as the first delay,
     * reusing the timer object if it is still set. Success stores the new token and reports a role
     * change only when the role differs. An Invalid TOKEN result, an unreadable body or a non-200
     * code each add one to failedTimes.
     */
    private void refreshToken(int time) {
        if (refreshTokenTimer == null) refreshTokenTimer = new Timer();
        refreshTokenTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<>();
                params.put("display_name", displayName);
                sendRequest("refresh_session", "POST", params, null, new VCCallback() {
                    @Override
                    public void invoke(Object... args) {
                        //token验证失败,直接触发onDisconnect的回调. 请重新发起会议
                        if (failedTimes == 2) {
                            listener.onDisconnect("Timer expired awaiting token refresh");
                        }
                        if ((int) args[0] == 200) {
                            try {
                                Log.i(TAG, "refresh_session success");
                                JSONObject json = new JSONObject((String) args[1]);
                                String resultjson = json.optString("result");
                                if ("Invalid TOKEN".equals(resultjson)) {
                                    Log.i(TAG, "refresh_session failed " + resultjson);
                                    failedTimes++;
                                } else {
                                    JSONObject result = new JSONObject(resultjson);
                                    token = result.optString("token");
                                    if (!role.equals(result.optString("role"))) {
                                        role = result.optString("role");
                                        listener.onRoleUpdate(role);
                                    }
                                    failedTimes = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                failedTimes++;
                            }

                        } else {
                            Log.i(TAG, "refresh_session failed");
                            failedTimes++;
                        }
                    }
                });
            }
        }, time, time);
    }

    /**
     * Runs statistics.updateStatus on the timer thread at the given period; the statistics object
     * is created on the first run, so getMediaStatistics returns an empty list until then.
     */
    private void updateMediaStats(int time) {
        if (updateMediaStatsTimer == null) updateMediaStatsTimer = new Timer();
        updateMediaStatsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (statistics == null) statistics = new SELBEMEXStatistics();
                statistics.updateStatus();
            }
        }, time, time);
    }


    private void sendRequest(final String request, String method, Map<String, String> mapParams, String jsonParams, final VCCallback callback) {
        if (method == null) method = "POST";
        String url = "https://" + mcuHost + "/api/services/" + conference + "/" + request;
        Log.i(TAG, "sendRequest:" + request + " url:" + url);
        if (mapParams != null) Log.i(TAG, "mapParams:" + mapParams.toString());
        if (jsonParams != null) Log.i(TAG, "jsonParams:" + jsonParams);

        if (method.equals("GET")) {

            // GET carries the token both in the query and, when set, as a header.
            url += "?token=" + token;
            Map<String, String> headersMap = new HashMap<>();
            if (token != null) headersMap.put("token", token);
            if (owner != null && !"".equals(owner)) headersMap.put("Real-Owner", owner);
            OkHttpUtil.doGet(url, headersMap, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e instanceof SocketTimeoutException) {
                        listener.onError(ErrorCode.networkRequestTimeout, request);
                    } else {
                        e.printStackTrace();
                        Log.i(TAG, request + " request failed:" + e.getMessage());
                        callback.invoke(0, e.toString()); // no HTTP status: the caller sees a failed request
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string();
                    callback.invoke(response.code(), s);
                    Log.i(TAG, request + " request success, code:" + response.code());
                }
            });
        } else {

            Map<String, String> headersMap = new HashMap<>();

            // POST authenticates with the token once one exists and falls back to the join pin
            // before that, as for the first new_session.
            if (token != null) {
                headersMap.put("token", token);
            } else if (pin != null) {
                headersMap.put("pin", pin);
            }
            if (owner != null && !"".equals(owner)) headersMap.put("Real-Owner", owner);

            // A JSON string takes precedence over mapParams; the Content-type header is only added
            // on the map path.
            if (jsonParams != null) {
                OkHttpUtil.doPost(url, jsonParams, headersMap, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e instanceof SocketTimeoutException) {
                            listener.onError(ErrorCode.networkRequestTimeout, request);
                        } else {
                            e.printStackTrace();
                            Log.i(TAG, request + " request failed:" + e.getMessage());
                            callback.invoke(0, e.toString()); // no HTTP status: the caller sees a failed request
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        callback.invoke(response.code(), s);
                        Log.i(TAG, request + " request success, code:" + response.code());
                    }
                });
            } else {
                headersMap.put("Content-type", "application/json");

                OkHttpUtil.doPost(url, mapParams, headersMap, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e instanceof SocketTimeoutException) {
                            listener.onError(ErrorCode.networkRequestTimeout, request);
                        } else {
                            e.printStackTrace();
                            Log.i(TAG, request + " request failed:" + e.getMessage());
                            callback.invoke(0, e.toString()); // no HTTP status: the caller sees a failed request
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body().string();
                        callback.invoke(response.code(), s);
                        Log.i(TAG, request + " request success, code:" + response.code());
                    }
                });
            }
        }
    }

    // ********** WEB SOCKET ********** //

    private void createWebSocket() {
        // Opens the event socket with the current token in its query. Each recognised event is
        // parsed on the socket thread and posted to mHandler; unknown events and non-event
        // commands are ignored. Close codes 1002 and 1006 schedule a retry; errors are only
        // reported to the listener.
        String url = "wss://" + mcuHost + "/wapi/services/" + conference + "/wsevents?token=" + token;
        // Only the part of the URL before the token query is logged.
        Log.i(TAG, "createWebSocket:" + url.substring(0, url.indexOf("?token=")));
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        mWebSocketClient = new WebSocketClient(uri) {

            @Override
            public void onOpen(ServerHandshake handShakeData) {
                Log.i(TAG, "WebSocket onOpen:");
            }

            @Override
            public void onMessage(String msg) {

                Log.i(TAG, "WebSocket onMessage: " + msg);

                try {

                    JSONObject message = new JSONObject(msg);
                    String _command = message.optString("_command");
                    if (_command.equals("event")) {
                        String eventName = message.optString("_eventName");

                        switch (eventName) {

                            case "layout": {
                                String data = message.optString("data");
                                // Layout events whose raw data equals the last one are dropped
                                // before parsing, so a repeated layout does not touch SSRCs,
                                // bandwidth or the listener.
                                if (!data.equals(layoutJson)) {

                                    layoutJson = data;
                                    layout = gson.fromJson(data, LayoutBean.class);

                                    Message msgLayout = Message.obtain();
                                    msgLayout.what = MSG_LAYOUT;
                                    msgLayout.obj = layout;
                                    mHandler.sendMessage(msgLayout);
                                }
                                break;
                            }

                            case "participant_create": {
                                String data = message.optString("data");
                                Participant participant = gson.fromJson(data, Participant.class);

                                Message msgCreate = Message.obtain();
                                msgCreate.what = MSG_PARTICIPANT_CREATE;
                                msgCreate.obj = participant;
                                mHandler.sendMessage(msgCreate);
                                break;
                            }

                            case "participant_update": {
                                String data = message.optString("data");
                                Participant participant = gson.fromJson(data, Participant.class);
                                Message msgUpate = Message.obtain();
                                msgUpate.what = MSG_PARTICIPANT_UPDATE;
                                msgUpate.obj = participant;
                                mHandler.sendMessage(msgUpate);
                                break;
                            }

                            case "participant_delete": {
                                String data = message.optString("data");
                                // A delete event is reduced to its uuid, which the handler removes
                                // from participants.
                                JSONObject object = new JSONObject(data);

                                Message msgDelete = Message.obtain();
                                msgDelete.what = MSG_PARTICIPANT_REMOVE;
                                msgDelete.obj = object.optString("uuid");
                                mHandler.sendMessage(msgDelete);
                                break;
                            }

                            case "stage": {
                                String data = message.optString("data");
                                JSONArray jsonArray = new JSONArray(data);
                                // A new list each time, so the list posted for an earlier event is
                                // left unchanged.
                                stages = Collections.synchronizedList(new ArrayList<Stage>());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String stageStr = jsonArray.getJSONObject(i).toString();
                                    Stage stage = gson.fromJson(stageStr, Stage.class);
                                    stages.add(stage);
                                }

                                Message msgStage = Message.obtain();
                                msgStage.what = MSG_STAGE;
                                msgStage.obj = stages;
                                mHandler.sendMessage(msgStage);
                                break;
                            }

                            case "message_received": {
                                String data = message.optString("data");
                                Message msgMessage = Message.obtain();
                                msgMessage.what = MSG_MESSAGE_RECEIVED;
                                msgMessage.obj = data;
                                mHandler.sendMessage(msgMessage);
                                break;
                            }

                            case "disconnect": {
                                String data = message.optString("data");
                                Message msgDisconnect = Message.obtain();
                                msgDisconnect.what = MSG_DISCONNECT;
                                msgDisconnect.obj = data;
                                mHandler.sendMessage(msgDisconnect);
                                break;
                            }

                            case "call_disconnected": {
                                String data = message.optString("data");
                                Message msgCallDisconnect = Message.obtain();
                                msgCallDisconnect.what = MSG_CALL_DISCONNECT;
                                msgCallDisconnect.obj = data;
                                mHandler.sendMessage(msgCallDisconnect);
                                break;
                            }

                            case "presentation_start": {
                                String data = message.optString("data");

                                Message msgStart = Message.obtain();
                                msgStart.what = MSG_PRESENTATION_START;
                                msgStart.obj = data;
                                mHandler.sendMessage(msgStart);
                                break;
                            }

                            case "presentation_stop": {
                                String data = message.optString("data");
                                Message msgStop = Message.obtain();
                                msgStop.what = MSG_PRESENTATION_STOP;
                                msgStop.obj = data;
                                mHandler.sendMessage(msgStop);
                                break;
                            }

                            case "presentation_frame": {
                                // Frame events carry only the event id; the handler turns it into
                                // a presentation image URL.
                                String id = message.optString("_eventId");

                                Message msgFrame = Message.obtain();
                                msgFrame.what = MSG_PRESENTATION_FRAME;
                                msgFrame.obj = id;
                                mHandler.sendMessage(msgFrame);
                                break;
                            }

                            case "service_update": {
                                String data = message.optString("data");

                                ConferenceStatus conferenceStatus = gson.fromJson(data, ConferenceStatus.class);

                                Message msgService = Message.obtain();
                                msgService.what = MSG_CONFERENCE_UPDATE;
                                msgService.obj = conferenceStatus;
                                mHandler.sendMessage(msgService);
                                break;
                            }

                        }

                    }

                } catch (JSONException e) {
                    // A JSON error drops only this one message; the socket stays open.
                    e.printStackTrace();
                }

            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "WebSocket onClose: code:" + code + " reason:" + reason + " remote:" + remote);
                // Protocol error 1002 and abnormal closure 1006 trigger a retry; a normal close
                // such as code 1000 from disconnect or reconnectWebSocket does not.
                if (code == 1002) {
                    //Protocol error
                    reconnectWebSocket();
                } else if (code == 1006) {//非正常关闭时需要重连
                    reconnectWebSocket();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.i(TAG, "WebSocket onError: " + e);
                listener.onError(ErrorCode.webSocketError, e.toString());
            }
        };

        // TLS comes from the OkHttpSSLSocketClient factory, and the library checks for a lost
        // connection every 60 seconds.
        mWebSocketClient.setSocketFactory(OkHttpSSLSocketClient.getSSLSocketFactory());
        mWebSocketClient.setConnectionLostTimeout(60);
        mWebSocketClient.connect();
    }

    /**
     * Cancels both the task and its timer, so no retry fires after disconnect and a new schedule
     * replaces the old one.
     */
    private void cancelReconnect() {
        if (connectTask != null) {
            connectTask.cancel();
            connectTask = null;
        }
        if (connectWebSocketTimer != null) {
            connectWebSocketTimer.cancel();
            connectWebSocketTimer = null;
        }
    }

    /**
     * Synchronized, so a close callback and reconnectOnlyMediaCall cannot schedule two retries at
     * once. It closes the current socket, replaces any pending retry, and calls createWebSocket
     * after 1000 ms on the timer thread, with the token current at that moment.
     */
    private synchronized void reconnectWebSocket() {
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            mWebSocketClient = null;
        }
        cancelReconnect();
        connectWebSocketTimer = new Timer();
        connectTask = new TimerTask() {
            @Override
            public void run() {
                //reconnect
                createWebSocket();
            }
        };
        if (connectWebSocketTimer != null && connectTask != null) {
            connectWebSocketTimer.schedule(connectTask, 1000);
        }
    }


    // ********** PNG or JPEG ********** //

    private String getPresentationURL(String id) {
        // Image URL for a presentation frame id, png or jpeg by isPresentationPNG, with id and
        // token in the query; the log keeps only the part before &token=.
        String pictureURL;
        if (isPresentationPNG) {
            pictureURL = "https://" + mcuHost + "/api/services/" + conference + "/presentation.png?id=" + id + "&token=" + token;
        } else {
            pictureURL = "https://" + mcuHost + "/api/services/" + conference + "/presentation.jpeg?id=" + id + "&token=" + token;
        }
        Log.i(TAG, "presentation jpeg url:" + pictureURL.substring(0, pictureURL.indexOf("&token=")));
        return pictureURL;
    }

    // ********** 同步 ********** //

    // 同步 SSRC 和 participant 之间的关系

    private void updateSSRCByLayout(final LayoutBean layout) {
        // Keeps rosters and the remote SDP in step with the simulcast layout. The i-th participant
        // gets the i-th SSRC, and its RTX SSRC comes from a map keyed by that SSRC in decimal
        // text; SSRC 4001 looks up "4001". New participants get a roster, a view and onAddView;
        // unlisted ones are released with onRemoveView. When SSRCs change, the SDP is rewritten
        // and renegotiated.
        List<String> layoutParticipants = layout.getParticipants();
        List<Long> layoutSSRCs = layout.getSsrcs();
        Map<String, Long> layoutRtxSSRCs = layout.getRtx_ssrcs_map();

        // Set differences against the previous layout: lastSsrcs [1, 2] and a layout with [2, 3]
        // give addLong [3] and delLong [1].
        List<Long> addLong = new ArrayList<>();
        List<Long> delLong = new ArrayList<>();
        addLong.addAll(layoutSSRCs);
        addLong.removeAll(lastSsrcs);
        delLong.addAll(lastSsrcs);
        delLong.removeAll(layoutSSRCs);

        lastSsrcs.clear();
        lastSsrcs.addAll(layoutSSRCs);

        //update SELBEMEXView & roster & ssrc
        for (int i = 0; i < layoutParticipants.size(); i++) {
            String uuid = layoutParticipants.get(i);

            if (rosters.containsKey(uuid)) {
                // Participants beyond the end of the SSRC list keep their previous SSRC, or none
                // if they are new.
                if (i < layoutSSRCs.size()) {
                    rosters.get(uuid).setSsrc(layoutSSRCs.get(i));
                    if (layoutRtxSSRCs.containsKey(String.valueOf(layoutSSRCs.get(i)))) {
                        rosters.get(uuid).setRtxSsrc(layoutRtxSSRCs.get(String.valueOf(layoutSSRCs.get(i))).longValue());
                    }
                }
            } else {
                Roster roster = new Roster();
                roster.setUuid(uuid);
                roster.setStreamType("video");
                if (i < layoutSSRCs.size()) {
                    roster.setSsrc(layoutSSRCs.get(i));
                    if (layoutRtxSSRCs.containsKey(String.valueOf(layoutSSRCs.get(i)))) {
                        roster.setRtxSsrc(layoutRtxSSRCs.get(String.valueOf(layoutSSRCs.get(i))).longValue());
                    }
                }
                SELBEMEXView view = new SELBEMEXView(context);
                roster.setView(view);
                rosters.put(uuid, roster);
                listener.onAddView(uuid, view, "video");
            }
        }

        //移除不在布局中的参会者视图
        Iterator<String> it = rosters.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (!layoutParticipants.contains(key)) {
                rosters.get(key).getView().release();
                listener.onRemoveView(key, rosters.get(key).getView());
                rosters.get(key).getView().destroyDrawingCache();
                it.remove();
            }
        }

        LayoutBean.PresentationBean presentation = layout.getPresentation();
        if (presentation != null) {
            // The presentation SSRC is added after lastSsrcs was refilled from the layout list, so
            // the next layout's differences also take it into account.
            addLong.add(Long.valueOf(presentation.getSsrc()));
            lastSsrcs.add(Long.valueOf(presentation.getSsrc()));//更新前端缓存SSRC
            Roster presentationRoster = new Roster();
            presentationRoster.setUuid(presentation.getUuid() + "-presentation");
            presentationRoster.setStreamType("presentation");
            presentationRoster.setSsrc(presentation.getSsrc());
            presentationRoster.setRtxSsrc(presentation.getRtxSsrc());
            SELBEMEXView v = new SELBEMEXView(context);
            presentationRoster.setView(v);
            rosters.put(presentation.getUuid() + "-presentation", presentationRoster);
            listener.onAddView(presentation.getUuid() + "-presentation", v, "presentation");
        }

        // Nothing is renegotiated when the SSRC set is unchanged; the remote answer is applied
        // only after the local offer has been set successfully.
        if (addLong.size() != 0 || delLong.size() != 0) {
            call.remoteSdp = SDPTransform.modifySdpSsrcRtxSsrcLines(call.remoteSdp, addLong, delLong, rosters);
            Log.i(TAG, "update ssrc remoteSdp:" + call.remoteSdp);

            HashMap<String, String> localDescription = new HashMap<>();
            localDescription.put("type", "offer");
            localDescription.put("sdp", call.localSdp);
            RTCManager.getInstance().peerConnectionSetLocalDescription(localDescription, 0, new VCCallback() {
                @Override
                public void invoke(Object... args) {
                    Log.i(TAG, "update ssrc set Local Description: " + args[0]);

                    if ((boolean) args[0]) {
                        HashMap<String, String> remoteDescription = new HashMap<>();
                        remoteDescription.put("type", "answer");
                        remoteDescription.put("sdp", call.remoteSdp);
                        RTCManager.getInstance().peerConnectionSetRemoteDescription(remoteDescription, 0, new VCCallback() {
                            @Override
                            public void invoke(Object... args) {
                                Log.i(TAG, "update ssrc set remote Description: " + args[0]);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Picks the upload bitrate from the layout quality: high uses bandwidthOut, medium and low
     * half of it, and any other value 300. A layout with no quality changes nothing. Example:
     * bandwidthOut 448 with quality medium gives 224. RTCManager is only called when the result
     * differs from bandwidthUpdate.
     */
    private void updateBandWidthByLayout(LayoutBean layoutBean) {
        if (layoutBean.getQuality() != null) {
            int bit = 300;
            switch (layoutBean.getQuality()) {
                case "high":
                    bit = bandwidthOut;
                    break;
                case "medium":
                    bit = (int) (bandwidthOut * 0.5);
                    break;
                case "low":
                    bit = (int) (bandwidthOut * 0.5);
                    break;
            }

            if (bandwidthUpdate != bit) {
                RTCManager.getInstance().setStreamParameters(0, 1000L, bit, prefs.getFpsMax());
                bandwidthUpdate = bit;
            }
        }
    }

    // ********** Call ********** //

    public void addCall(CallType callType) {
        // Main call types share one SELBEMEXCall, built only while none exists. Each presentation
        // type builds its own object only when that kind is not running, so repeated calls are
        // ignored. none matches no branch and does nothing.
        if (callType.equals(CallType.video) || callType.equals(CallType.audio) || callType.equals(CallType.recvOnly)
                || callType.equals(CallType.recvOnlyVideo) || callType.equals(CallType.recvAndSendVideo)
                || callType.equals(CallType.recvAndSendAudioBitmap) || callType.equals(CallType.recvAndSendBitmap)) {
            //主呼叫只建立一次
            if (call == null) {
                call = new SELBEMEXCall();
                // Stream callbacks are posted to mHandler; onConnected runs directly on whatever
                // thread the call invokes it from.
                call.setSELBEMEXCallListener(new SELBEMEXCallListener() {
                    @Override
                    public void onLocalStream(String streamURL, String streamType) {
                        Log.i(TAG, "onLocalStream streamURL:" + streamURL);
                        Message message = Message.obtain();
                        message.what = MSG_LOCAL_STREAM;
                        Bundle bundle = new Bundle();
                        bundle.putString("streamType", streamType);
                        bundle.putString("streamURL", streamURL);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onRemoteStream(String streamURL) {
                        Log.i(TAG, "onRemoteStream streamURL:" + streamURL);
                        Message message = Message.obtain();
                        message.what = MSG_REMOTE_STREAM;
                        message.obj = streamURL;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onAddStream(String streamId, String streamURL) {
                        Log.i(TAG, "onAddStream streamId:" + streamId + " streamURL:" + streamURL);
                        Message message = Message.obtain();
                        message.what = MSG_UPDATE_STREAM;
                        Bundle bundle = new Bundle();
                        bundle.putString("streamId", streamId);
                        bundle.putString("streamURL", streamURL);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onRemoveStream(String streamId, String streamURL) {
                        Log.i(TAG, "onRemoveStream streamId:" + streamId + " streamURL:" + streamURL);
                    }

                    @Override
                    public void onConnected() {
                        // After a reconnect it reposts the stored layout and reapplies audio,
                        // video with black frames, audio-only mode and clayout. The stats timer
                        // restarts only if a new-session reconnect cancelled it.
                        if (state.equals(State.RECONNECTING)) {//重连后恢复布局和本地状态
                            if (layout != null) {
                                Message msg = Message.obtain();
                                msg.what = MSG_LAYOUT;
                                msg.obj = layout;
                                mHandler.sendMessage(msg);
                            }
                            setAudioEnable(audioEnable);
                            setVideoEnable(videoEnable, true);
                            setAudioModelEnable(audioModelEnable);
                            call.updateClayout(clayout);
                            if (updateMediaStatsTimer == null) updateMediaStats(2000);
                        } else {
                            // On the first connect it reports onCallConnected, starts stats
                            // polling every 2000 ms and runs the authorization check on TV or pad
                            // devices only.
                            listener.onCallConnected();
                            updateMediaStats(2000);
                            if (VCUtil.isTVorPad(context)) {
                                VCUtil.checkAuthorize(context, new VCUtil.AuthorizeCallBack() {
                                    @Override
                                    public void authorized() {
                                        listener.onAuthorizationStatus(true);
                                    }

                                    @Override
                                    public void unauthorized() {
                                        listener.onAuthorizationStatus(false);
                                        //未授权时30分钟后断开
                                        mHandler.postDelayed(() -> {
                                            listener.onError(ErrorCode.unauthorized,
                                                    "sdk is unauthorized, the 30-minute experience is over.");
                                            SELBEMEX.this.disconnect();
                                        }, 1800000L);
                                    }
                                });
                            } else {
                                listener.onAuthorizationStatus(true);
                            }
                        }
                        // Applies after both the first connect and reconnects, after any clayout
                        // restored above.
                        if (isP2P) {
                            call.updateClayout("1:0");
                        }
                    }
                });
                call.makeCall(this, callType);
            }
        } else if (callType.equals(CallType.picture)) {
            if (presentationJPEG == null) {
                presentationJPEG = new VCPresentationJPEG();
                presentationJPEG.makeCall(this);
            }
        } else if (callType.equals(CallType.bitmap)) {
            if (presentationBitmap == null) {
                presentationBitmap = new VCPresentationBitmap();
                presentationBitmap.makeCall(this);
            }
        } else if (callType.equals(CallType.screen)) {
            if (presentationScreen == null) {
                presentationScreen = new VCPresentationScreen();
                presentationScreen.makeCall(this);
            }
        } else if (callType.equals(CallType.rawH264)) {
            if (presentationRawH264 == null) {
                presentationRawH264 = new VCPresentationRawH264();
                // Raw H.264 and HDMI local streams go through MSG_LOCAL_STREAM with their own
                // stream types, so the handler reports them without building a local view.
                presentationRawH264.setRawH264Listener(streamURL -> {
                    Message message = Message.obtain();
                    message.what = MSG_LOCAL_STREAM;
                    Bundle bundle = new Bundle();
                    bundle.putString("streamType", "rawH264");
                    bundle.putString("streamURL", streamURL);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                });
                presentationRawH264.makeCall(this);
            }
        } else if (callType.equals(CallType.HDMI_IN)) {
            if (presentationHDMIIN == null) {
                presentationHDMIIN = new VCPresentationHDMIIN();
                presentationHDMIIN.setHDMIINListener(streamURL -> {
                    Message message = Message.obtain();
                    message.what = MSG_LOCAL_STREAM;
                    Bundle bundle = new Bundle();
                    bundle.putString("streamType", "HDMI_IN");
                    bundle.putString("streamURL", streamURL);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                });
                presentationHDMIIN.makeCall(this);
            }
        } else if (callType.equals(CallType.videoFile)) {
            if (presentationVideo == null) {
                presentationVideo = new VCPresentationVideo();
                presentationVideo.makeCall(this);
            }
        }
    }

    // ********** Handler ********** //

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread, so the listener calls made here and every roster and view
        // change from updateSSRCByLayout happen there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_LOCAL_STREAM:
                    Bundle data = msg.getData();
                    listener.onLocalStream(uuid, data.getString("streamURL"), data.getString("streamType"));
                    // Only camera streams get a view. On reconnect the existing localView takes
                    // the new URL and onLocalVideo is not called again.
                    if (data.getString("streamType").equals("camera")) {
                        if (state.equals(State.RECONNECTING)) {
                            localView.setStreamURL(data.getString("streamURL"));
                        } else {
                            localView = new SELBEMEXView(context);
                            localView.setStreamURL(data.getString("streamURL"));
                            listener.onLocalVideo(uuid, localView);
                        }
                    }
                    break;

                case MSG_REMOTE_STREAM:
                    String remote = msg.obj.toString();
                    // Same reuse for the remote view; a new one is reported under the call's
                    // callUUID.
                    if (state.equals(State.RECONNECTING)) {
                        remoteView.setStreamURL(remote);
                    } else {
                        remoteView = new SELBEMEXView(context);
                        remoteView.setStreamURL(remote);
                        listener.onRemoteVideo(call.callUUID, remoteView);
                    }
                    break;

                case MSG_LAYOUT:
                    LayoutBean layoutBean = (LayoutBean) msg.obj;

                    // Ignored layouts skip SSRC and bandwidth changes but still reach the listener
                    // below.
                    if (!layoutBean.isIgnore()) {//忽略时不调整ssrc和带宽
                        // SSRC sync runs only in simulcast mode, once the call has a non-empty
                        // remote SDP.
                        if (prefs.isSimulcast() && call != null && !"".equals(call.remoteSdp)) {//多视流
                            updateSSRCByLayout(layoutBean);
                        }

                        if (presentationScreen == null) {//共享屏幕的时候无需controlNetworkBandwidth
                            updateBandWidthByLayout(layoutBean);
                        }
                    }

                    listener.onLayoutUpdate(layoutBean.getView(), layoutBean.getHost_view(), layoutBean.getGuest_view());
                    listener.onLayoutUpdateParticipants(layoutBean.getParticipants());

                    break;

                case MSG_UPDATE_STREAM:
                    String streamId = msg.getData().getString("streamId");
                    String streamURL = msg.getData().getString("streamURL");
                    for (String uuid : rosters.keySet()) {
                        // Each roster whose stream id matches gets the new URL and an
                        // onRemoteStream report.
                        if (streamId.equals(rosters.get(uuid).getStreamId())) {
                            rosters.get(uuid).getView().setStreamURL(streamURL);
                            listener.onRemoteStream(uuid, streamURL, rosters.get(uuid).getStreamType());
                        }
                    }
                    break;

                case MSG_PARTICIPANT_CREATE:
                    Participant participantCreate = (Participant) msg.obj;

                    // Special participants: living and recorder switch the live and record states
                    // on, and mgr is silent. All are stored in participants all the same.
                    if (participantCreate.getDisplay_name().equals("anonymous_living")
                            || participantCreate.getDisplay_name().equals("anonymous_recorder")
                            || participantCreate.getDisplay_name().equals("anonymous_mgr")) {//直播、录制等特殊参会者
                        if (participantCreate.getDisplay_name().equals("anonymous_living")) listener.onLiveState(true);
                        else if (participantCreate.getDisplay_name().equals("anonymous_recorder"))
                            listener.onRecordState(true);
                    } else {
                        listener.onAddParticipant(participantCreate);
                    }

                    participants.put(participantCreate.getUuid(), participantCreate);
                    break;

                case MSG_PARTICIPANT_UPDATE:
                    Participant participantUpdate = (Participant) msg.obj;

                    // An update for an unknown uuid is treated as a creation, with the same
                    // special-name rules as above.
                    if (!participants.containsKey(participantUpdate.getUuid())) {//新增
                        if (participantUpdate.getDisplay_name().equals("anonymous_living")
                                || participantUpdate.getDisplay_name().equals("anonymous_recorder")
                                || participantUpdate.getDisplay_name().equals("anonymous_mgr")) {
                            if (participantUpdate.getDisplay_name().equals("anonymous_living")) listener.onLiveState(true);
                            else if (participantUpdate.getDisplay_name().equals("anonymous_recorder"))
                                listener.onRecordState(true);
                        } else {
                            listener.onAddParticipant(participantUpdate);
                        }
                    } else {//修改

                        if (participantUpdate.getDisplay_name().equals("anonymous_living")
                                || participantUpdate.getDisplay_name().equals("anonymous_recorder")
                                || participantUpdate.getDisplay_name().equals("anonymous_mgr")) {//特殊参会者不处理
                        } else {
                            listener.onUpdateParticipant(participantUpdate);

                            if (participantUpdate.getUuid().equals(uuid)) {
                                // Own role is mapped chair to HOST and anything else to GUEST, and
                                // reported only when it differs from the stored role.
                                String role = participantUpdate.getRole().equals("chair") ? "HOST" : "GUEST";
                                if (!role.equals(SELBEMEX.this.role)) {
                                    SELBEMEX.this.role = role;
                                    listener.onRoleUpdate(SELBEMEX.this.role);
                                }
                            }
                        }
                    }
                    participants.put(participantUpdate.getUuid(), participantUpdate);
                    break;

                case MSG_PARTICIPANT_REMOVE:
                    String removeUUID = msg.obj.toString();
                    if (participants.containsKey(removeUUID)) {
                        if (participants.get(removeUUID).getDisplay_name().equals("anonymous_living")) {
                            listener.onLiveState(false);
                        } else if (participants.get(removeUUID).getDisplay_name().equals("anonymous_recorder")) {
                            listener.onRecordState(false);
                        }
                        participants.remove(removeUUID);
                    }
                    // onRemoveParticipant is reported even for a uuid that was never stored.
                    listener.onRemoveParticipant(removeUUID);

                    break;

                case MSG_STAGE:
                    listener.onStageVoice((List<Stage>) msg.obj);
                    break;

                case MSG_MESSAGE_RECEIVED:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        listener.onChatMessage(json.optString("uuid"), json.optString("payload"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_DISCONNECT:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        listener.onDisconnect(json.optString("reason"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_CALL_DISCONNECT:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        listener.onCallDisconnect(json.optString("reason"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_PRESENTATION_START:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        String presenteruuid = json.optString("presenter_uuid");
                        listener.onPresentation(true, presenteruuid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_PRESENTATION_STOP:
                    // Without readable data, the stop is reported with an empty presenter uuid.
                    String stopPresUUID = "";
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        stopPresUUID = json.optString("presenter_uuid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onPresentation(false, stopPresUUID);
                    break;

                case MSG_PRESENTATION_FRAME:
                    String url = getPresentationURL(msg.obj.toString());
                    listener.onPresentationReload(url);
                    break;

                case MSG_CONFERENCE_UPDATE:
                    ConferenceStatus conferenceStatus = (ConferenceStatus) msg.obj;
                    listener.onConferenceUpdate(conferenceStatus);
                    // The whiteboard reloads only when the status flag is set and its URL is
                    // non-empty.
                    if (conferenceStatus.isWhiteboard() && !TextUtils.isEmpty(conferenceStatus.getWb_url())) {
                        listener.onWhiteboardReload(conferenceStatus.getWb_url(), conferenceStatus.getUuid());
                    }

                    // On the Shitong platform, live and record states are also taken from each
                    // conference status.
                    if (RTCManager.isIsShitongPlatform()) {
                        listener.onLiveState(conferenceStatus.isLive_status());
                        listener.onRecordState(conferenceStatus.isRecord_status());
                    }
                    break;

            }
        }
    };

    /**
     * 呼叫类型
     */
    public static enum CallType {

        /**
         * makeCall and reconnectOnlyMediaCall skip the main call for none, and addCall ignores it.
         */
        none,//不接收也不发送
        video,//收发音视频
        audio,//只收发音频
        recvOnly,//只接收
        recvOnlyVideo,//只接收视频
        /**
         * This and the types around it are main call types in addCall and share the single
         * SELBEMEXCall.
         */
        recvAndSendVideo,
        recvAndSendAudioBitmap,//接收远端音频并发送bitmap
        recvAndSendBitmap,
        /**
         * From here on, each type builds its own presentation object in addCall, alongside the
         * main call.
         */
        videoFile,//视频文件
        picture,//图片
        bitmap,//bitmap
        screen,//共享屏幕
        /**
         * Needs the raw H.264 queue from RTCManager, which sendPresentationRawH264 sets up before
         * adding the call.
         */
        rawH264,
        HDMI_IN

    }

    /**
     * 状态
     */
    public static enum State {

        /**
         * Initial value of state.
         */
        IDLE,
        ACTIVE,
        CONNECTING,
        CONNECTED,
        /**
         * Set by disconnect; makeCall then skips adding the main call.
         */
        DISCONNECTED,
        /**
         * Set by both reconnect methods; stream handlers then reuse views and onConnected restores
         * state.
         */
        RECONNECTING

    }
}
