/*
 * Signs a user in and keeps them online against one of two backends, chosen by
 * vcPrefs.isShiTongPlatform(). login() first verifies the account on the API server. On one path
 * it then long-polls a session-data endpoint with the returned session ID and requests a new ID
 * whenever a poll fails. On the other path it opens a registration session on the MCU host,
 * refreshes it on a Timer and receives events over a WebSocket, rebuilding the session or the
 * socket after failures. Results, online status and messages all leave through
 * VCRegistraionListener callbacks, which are called from HTTP, timer and WebSocket callbacks.
 */
package com.selbemex.registration;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.selbemex.SELBEMEXPreferences;
import com.selbemex.utils.OkHttpSSLSocketClient;
import com.selbemex.utils.OkHttpUtil;
import com.selbemex.utils.VCUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class VCRegistraion {
    private static String TAG = "VCRegistraion";
    private static String VERIFY_USER = "https://%s/api/v3/app/user/login/verify_user.shtml";
    /**
     * The registration templates take the MCU host first and then the account, which is inserted
     * exactly as given.
     */
    private static String REGISTRATIONS_NEW_SESSION = "https://%s/api/registrations/%s/new_session";
    private static String REGISTRATIONS_REFRESH_SESSION = "https://%s/api/registrations/%s/refresh_session";
    private static String REGISTRATIONS_END_SESSION = "https://%s/api/registrations/%s/end_session";
    private static String SERVICES_END_SESSION = "https://%s/api/services/%s/end_session?token=%s";

    /**
     * The token travels in the query string, which is why createWebSocket logs this URL with the
     * token masked.
     */
    private static String REGISTRATIONS_WEBSOCKET = "wss://%s/api/registrations/%s/wsevents?token=%s";

    /**
     * REFRESH_SESSIONID is the full long-poll URL, and TEMP_URL is the same path without the host
     * that feeds the md5token signature, so the two must change together.
     */
    private static String REFRESH_SESSIONID = "https://%s/rest/v1/app1/manager/sessions/%s/data/";
    private static String TEMP_URL = "/rest/v1/app1/manager/sessions/%s/data/";
    private static String LOGOUT_URL = "https://%s/api/v3/app/user/logout";

    private static String REJECT_LISTEN_URL = "https://%s/api/v3/app/registrations/reject_listen";

    private VCRegistraionListener listener;

    private SELBEMEXPreferences vcPrefs;

    private String account;
    private String password;
    /**
     * The token and owner come from newSession, and refreshSession renews the token. Both go out
     * as headers on refresh and end-session requests, and the token is also placed in the
     * WebSocket URL.
     */
    private String token = "";
    private String owner = "";
    /**
     * Refresh period in ms. It starts at 30000 and is reset to a quarter of the server's expires
     * value, for example expires 130 gives 130/4 = 32, times 1000 = 32000 ms.
     */
    private int interval = 30000;

    private WebSocketClient mWebSocketClient;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts refresh failures since the last success. Once it reaches 2, the next timer tick
     * rebuilds the whole session.
     */
    private int failedTimes = 0;

    /**
     * Keeps the long-poll loop going. stopRefreshSessionID clears it, so the poll in flight does
     * not start another one when it returns.
     */
    private boolean isRefresh;
    private String sessionId;

    /**
     * Makes login a no-op once set. It is set only after a login completes, and requestSessionID
     * also checks it before each retry.
     */
    private boolean isLogined;

    public VCRegistraion(SELBEMEXPreferences vcPrefs, VCRegistraionListener listener) {
        this.vcPrefs = vcPrefs;
        this.listener = listener;
        isLogined = false;
    }

    /**
     * Posts the credentials to the verify endpoint. An HTTP 200 with a body code of 200 hands
     * results to onUserInfo. On the isShiTongPlatform path it then takes session_id and starts
     * polling; otherwise newSession opens a registration, and newSession reports success or
     * failure itself.
     */
    public void login(String account, String password) {

        if (!isLogined) {
            this.account = account;
            this.password = password;
            String url = String.format(VERIFY_USER, vcPrefs.getApiServer());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", account);
                jsonObject.put("pwd", password);
                jsonObject.put("host", vcPrefs.getApiServer());
                jsonObject.put("plat_type", "webrtcand");
                jsonObject.put("del_jpush_token", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> header = new HashMap<>();
            header.put("Accept-Charset", "utf-8");
            Log.i(TAG, "login -> url:" + url + " account:" + account);
            OkHttpUtil.doPost(url, jsonObject.toString(), header, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onLoginFaild(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check so the error branch can append it;
                    // for example, status 500 with body X reports "500X".
                    String json = response.body().string();
                    Log.i(TAG, "login -> response:" + json);
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonRoot = new JSONObject(json);
                            int code = jsonRoot.optInt("code");
                            String resultStr = jsonRoot.optString("results");
                            // An HTTP 200 is not enough: the JSON code must also be 200, or the
                            // results string becomes the failure message.
                            if (code == 200) {
                                listener.onUserInfo(resultStr);
                            } else {
                                listener.onLoginFaild(resultStr);
                                return;
                            }
                            // On this path login completes here and isLogined is set directly,
                            // while the other path sets it in newSession once the registration
                            // succeeds.
                            if(vcPrefs.isShiTongPlatform()){
                                JSONObject result = new JSONObject(resultStr);
                                sessionId = result.optString("session_id");
                                listener.onSessionID(sessionId);
                                startRefreshSessionID();
                                listener.onLoginSuccess();
                                isLogined = true;
                            } else {
                                newSession();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLoginFaild(e.getMessage());
                        }
                    } else {
                        listener.onLoginFaild(response.code() + json);
                    }
                }
            });
        }
    }

    /**
     * Stops whichever mechanism login started; on the registration path, disconnect also ends the
     * server session and reports offline. Clearing isLogined also stops any pending
     * requestSessionID retry.
     */
    public void logout() {
        if(vcPrefs.isShiTongPlatform()){
            stopRefreshSessionID();
        } else {
            disconnect();
        }
        isLogined = false;
    }
    
    /**
     * Ends a call. On the isShiTongPlatform path it posts an empty reject_listen request
     * identified by the sessionId header; otherwise it calls the MCU end_session for the alias
     * with the given token. Responses are closed and failures ignored, so the caller never learns
     * the result.
     */
    public void hangUp(String alias, String token) {

        String urlencodeAlias = null;
        try {
            // Encoding lets aliases with spaces or @ fit in the path; for example, "a b@c" becomes
            // "a+b%40c".
            urlencodeAlias = URLEncoder.encode(alias, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(vcPrefs.isShiTongPlatform()){
            Map<String, String> header = new HashMap<>();
            header.put("sessionId", sessionId);
            String url = String.format(REJECT_LISTEN_URL, vcPrefs.getApiServer());
            OkHttpUtil.doPost(url, "", header, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        }else{
            // The token parameter shadows the field, so this uses the caller's token, not the
            // registration token.
            String url = String.format(SERVICES_END_SESSION, vcPrefs.getMcuHost(),urlencodeAlias,token);
            JSONObject jsonObject = new JSONObject();
            OkHttpUtil.doPost(url, jsonObject.toString(), null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    /**
     * Starts both the periodic refresh and the event socket. newSession calls it only after token,
     * owner and interval are set, because both depend on them.
     */
    public void connect() {
        startRefreshSession();
        createWebSocket();
    }

    /**
     * The timer stops before end_session is sent, so no refresh runs after the session is ended.
     * mWebSocketClient is nulled after close, so the old socket's onClose and onError find it is
     * no longer current and do not reconnect.
     */
    public void disconnect() {
        stopRefresh();
        endSession();
        if(mWebSocketClient != null) {
            mWebSocketClient.close();
            mWebSocketClient = null;
        }
        listener.onlineStatus(false);
    }

    /**
     * Full restart: disconnect, wait 10 s on the calling thread, then newSession, which calls
     * connect again if it succeeds.
     */
    private void reconnect() {
        disconnect();
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        newSession();
    }

    /**
     * stopRefresh nulls both fields, so a new Timer and TimerTask are always built; a cancelled
     * Timer or TimerTask cannot be reused. The first run comes after interval ms, then every
     * interval ms, so an interval changed later takes effect only when this method runs again.
     */
    private void startRefreshSession() {
        stopRefresh();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    refreshSession();
                }
            };
        }
        timer.schedule(timerTask, interval, interval);
    }

    private void stopRefresh() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Opens a registration on the MCU host. The part of the account before @ plus the password are
     * joined as user:password, Base64 encoded and sent in two authorization headers; for example,
     * "user@host" with "pw" encodes "user:pw". An account without @ is used whole.
     */
    private void newSession() {
        String user = account.split("@")[0];
        byte[] bytes = (user + ":" + password).getBytes();
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        String url = String.format(REGISTRATIONS_NEW_SESSION, vcPrefs.getMcuHost(), account);

        Map<String, String> header = new HashMap<>();
        header.put("X-Cloud-Authorization", "x-cloud-basic " + base64);
        header.put("Authorization", "x-cloud-basic " + base64);
        Map<String, String> params = new HashMap<>();
        params.put("device_type", "pc");
        Log.i(TAG, "newSession -> url:" + url + "params:" + params);
        OkHttpUtil.doPost(url, params, header, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reconnect();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 200 stores the session and connects. A 4xx means the credentials or account
                // were refused, so the login fails without a retry. Any other status, like a
                // network failure, retries through reconnect every 10 s for as long as it keeps
                // failing.
                if (response.code() == 200) {
                    String json = response.body().string();
                    Log.i(TAG, "newSession -> response:" + json);
                    try {
                        JSONObject jsonRoot = new JSONObject(json);
                        String resultjson = jsonRoot.optString("result");
                        JSONObject result = new JSONObject(resultjson);
                        token = result.optString("token");
                        owner = result.optString("owner");
                        // expires is read as a string, parsed and treated as seconds, and a
                        // quarter of it in ms becomes the refresh period.
                        interval = Integer.parseInt(result.optString("expires")) / 4 * 1000;
                        listener.onLoginSuccess();
                        isLogined = true;
                        connect();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFaild(e.getMessage());
                    }
                } else if (response.code() >= 400 && response.code() < 500) {
                    isLogined = false;
                    listener.onLoginFaild(response.code() + response.body().string());
                } else {
                    reconnect();
                }
            }
        });
    }

    /**
     * Runs on the Timer thread every interval. When failedTimes has reached 2, this tick rebuilds
     * the session instead of refreshing it. Otherwise it adds one for a network failure, a non-200
     * status, a non-success status or a parse error, and on success it renews the token and
     * interval and resets the count.
     */
    private void refreshSession() {
        if (failedTimes == 2) {
            // The count is reset before reconnect so the rebuilt session starts counting from
            // zero.
            failedTimes = 0;
            reconnect();
        } else {
            String url = String.format(REGISTRATIONS_REFRESH_SESSION, vcPrefs.getMcuHost(), account);

            Map<String, String> header = new HashMap<>();
            header.put("Content-type", "application/json");
            // The token and Real-Owner headers identify the session that newSession created.
            header.put("token", token);
            header.put("Real-Owner", owner);
            JSONObject jsonObject = new JSONObject();
            Log.i(TAG, "refreshSession -> url:" + url);
            OkHttpUtil.doPost(url, jsonObject.toString(), header, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failedTimes++;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        Log.i(TAG, "refreshSession -> response:" + json);
                        try {
                            // 刷新Token到期时间
                            JSONObject jsonRoot = new JSONObject(json);
                            String status = jsonRoot.optString("status");
                            if ("success".equals(status)) {
                                String resultJson = jsonRoot.optString("result");
                                JSONObject result = new JSONObject(resultJson);
                                token = result.optString("token");
                                interval = Integer.parseInt(result.optString("expires")) / 4 * 1000;
                                failedTimes = 0;
                            } else {
                                failedTimes++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            failedTimes++;
                            Log.i(TAG, "Refresh Session Exception:" + e);
                        }
                    } else {
                        failedTimes++;
                    }
                }
            });
        }
    }

    /**
     * The result is ignored, so disconnect continues without waiting for the server.
     */
    private void endSession() {
        String url = String.format(REGISTRATIONS_END_SESSION, vcPrefs.getMcuHost(), account);
        Map<String, String> header = new HashMap<>();
        header.put("Content-type", "application/json");
        header.put("token", token);
        header.put("Real-Owner", owner);
        JSONObject jsonObject = new JSONObject();
        OkHttpUtil.doPost(url, jsonObject.toString(), header, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Does nothing while a client already exists. The socket reports online when it opens and
     * passes each text message to onMessage. On an error, or a close with any code other than 1000
     * (normal closure), it rebuilds itself, but only while it is still the current client.
     */
    private void createWebSocket() {
        String address = String.format(REGISTRATIONS_WEBSOCKET, vcPrefs.getMcuHost(), account, token);
        // The URL is logged with the token replaced by *** so the credential does not appear in
        // the log.
        Log.i(TAG, "createWebSocket:" + String.format(REGISTRATIONS_WEBSOCKET, vcPrefs.getMcuHost(), account, "***"));
        URI uri = null;
        try {
            uri = new URI(address);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (mWebSocketClient == null) {
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG, "WebSocket onOpen: ");
                    listener.onlineStatus(true);
                }

                @Override
                public void onMessage(String message) {
                    Log.i(TAG, "WebSocket onMessage: " + message);
                    listener.onMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG, "WebSocket onClose: code:" + code + " reason:" + reason + " remote:" + remote);
                    listener.onlineStatus(false);
                    if(code != 1000 && mWebSocketClient == this) {
                        reconnectWebSocket();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.i(TAG, "WebSocket onError: " + e);
                    listener.onlineStatus(false);
                    if (mWebSocketClient == this) {
                        reconnectWebSocket();
                    }
                }
            };
            mWebSocketClient.setSocketFactory(OkHttpSSLSocketClient.getSSLSocketFactory());
            // The library checks the connection and closes it after 60 seconds of silence, which
            // then reaches onClose.
            mWebSocketClient.setConnectionLostTimeout(60);
            mWebSocketClient.connect();
        }
    }

    /**
     * Runs on the socket's callback thread. It clears the field so createWebSocket will build a
     * new client, waits 5 s, and then reconnects using the current token.
     */
    private void reconnectWebSocket() {
        if (mWebSocketClient != null && !mWebSocketClient.isClosed()) {
            mWebSocketClient.close();
        }
        mWebSocketClient = null;
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        createWebSocket();
    }

    /**
     * Reports online and sends the first poll with the sessionId set by login; each successful
     * poll then sends the next one.
     */
    public void startRefreshSessionID() {
        listener.onlineStatus(true);
        isRefresh = true;
        refreshSessionID();
    }


    /**
     * The loop stops once the poll in flight returns, and the logout GET sends sessionId as a
     * header with its result ignored. A poll that fails after logout calls requestSessionID, which
     * does nothing because isLogined has been cleared.
     */
    public void stopRefreshSessionID() {
        listener.onlineStatus(false);
        isRefresh = false;
        String url = String.format(LOGOUT_URL, vcPrefs.getApiServer());
        Map<String, String> header = new HashMap<>();
        header.put("sessionId", sessionId);
        OkHttpUtil.doGet(url, header, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Gets a new session_id after a failed poll: it waits 10 s and repeats the verify request
     * without del_jpush_token. On success it reports online and the new ID and resumes polling.
     * Every failure calls this method again, so it retries every 10 s until it succeeds or logout
     * clears isLogined.
     */
    private void requestSessionID() {
        if(isLogined){
            try {
                // The wait blocks whichever callback thread called this method.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String url = String.format(VERIFY_USER, vcPrefs.getApiServer());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", account);
                jsonObject.put("pwd", password);
                jsonObject.put("host", vcPrefs.getApiServer());
                jsonObject.put("plat_type", "webrtcand");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> header = new HashMap<>();
            header.put("Accept-Charset", "utf-8");
            Log.i(TAG, "requestSessionID -> account:" + account);
            OkHttpUtil.doPost(url, jsonObject.toString(), header, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    requestSessionID();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    Log.i(TAG, "requestSessionID -> response:" + json);
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonRoot = new JSONObject(json);
                            int code = jsonRoot.optInt("code");
                            String resultStr = jsonRoot.optString("results");
                            if(code == 200) {
                                JSONObject result = new JSONObject(resultStr);
                                sessionId = result.optString("session_id");
                                listener.onlineStatus(true);
                                listener.onSessionID(sessionId);
                                refreshSessionID();
                            } else {
                                requestSessionID();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            requestSessionID();
                        }
                    } else {
                        requestSessionID();
                    }
                }
            });
        }
    }

    /**
     * One round of the session-data loop, asking for get_changes with block_secs 10. A 200 passes
     * any non-empty body to onMessage and, while isRefresh holds, polls again at once. Any other
     * status, or a network failure, reports offline and hands over to requestSessionID.
     */
    private void refreshSessionID() {
        String url = String.format(REFRESH_SESSIONID, vcPrefs.getApiServer(), sessionId);
        String tempUrl = String.format(TEMP_URL, sessionId);
        String devid = "YOUR_DEVICE_ID";
        // This local token shadows the registration token field and is used only in the signature.
        String token = "YOUR_API_TOKEN";
        String randdtm = String.valueOf(System.currentTimeMillis());
        // md5token is the lowercase MD5 of devid, token, randdtm and the path without the host,
        // joined by commas, for example "d,t,<ms>,/rest/v1/app1/manager/sessions/S/data/". devid
        // and randdtm are also sent as headers.
        String md5Token = VCUtil.MD5(devid + "," + token + "," + randdtm + "," + tempUrl).toLowerCase();
        Map<String, String> header = new HashMap<>();
        header.put("devid", devid);
        header.put("randdtm", randdtm);
        header.put("md5token", md5Token);
        JSONObject body = new JSONObject();
        try {
            body.put("cmdid", "get_changes");
            body.put("block_secs", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.doPost(url, body.toString(), header, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onlineStatus(false);
                requestSessionID();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i(TAG, "refreshSessionID: isRefresh:" + isRefresh + " response.code()" + response.code()  + " onResponse.body().string():" + json);
                if (response.code() == 200) {
                    if(!TextUtils.isEmpty(json)){
                        listener.onMessage(json);
                    }
                    if (isRefresh) {
                        refreshSessionID();
                    }
                } else {
                    listener.onlineStatus(false);
                    requestSessionID();
                }
            }
        });
    }

}
