/*
 * A started (not bound) Android service that drives account registration and passes its outcomes
 * to the rest of the app as package-local broadcasts. Commands arrive as Intent extras in
 * onStartCommand and go to a VCRegistraion. That object reports back through the listener, and
 * each callback becomes a VC_ACTION broadcast whose MSG extra names the event and whose
 * DATA_BROADCAST extra carries any payload. Server messages are parsed by one of two JSON formats,
 * chosen by a preference flag. An incoming call is kept in a field so that a later hangup command
 * can use its alias and token.
 */
package com.selbemex;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.selbemex.entities.IncomingCall;
import com.selbemex.registration.VCRegistraion;
import com.selbemex.registration.VCRegistraionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册、登录的Service
 *
 */

public class VCSevice extends Service {
    /**
     * These are the extra keys shared by callers and receivers: CMD selects the command, MSG names
     * the broadcast event, and DATA_BROADCAST carries its payload.
     */
    public static final String CMD = "cmd";
    public static final String MSG = "msg";
    public static final String DATA_ACCOUNT = "data_account";
    public static final String DATA_PASSWORD = "data_password";
    public static final String DATA_BROADCAST = "data_broadcast";


    /**
     * These are the accepted values of the CMD extra; any other value is ignored by
     * onStartCommand.
     */
    public static final String CMD_LOGIN = "login";
    public static final String CMD_LOGOUT = "logout";
    public static final String CMD_HANGUP = "hangup";

    // 通过广播传递这些Service回来的消息
    public static final String MSG_LOGIN_SUCCESS = "login_success";
    public static final String MSG_LOGIN_FAILED = "login_failed";
    public static final String MSG_USER_INFO = "user_info";
    public static final String MSG_SESSION_ID = "session_id";

    public static final String MSG_INCOMING = "incoming";
    public static final String MSG_INCOMING_CANCELLED = "incoming_cancelled";
    public static final String MSG_ONLINE_STATUS = "online_status";
    public static final String MSG_LOGOUT = "logout";

    /**
     * Every broadcast from this service uses this action, so receivers filter on it and then
     * switch on the MSG extra.
     */
    public static final String VC_ACTION = "VCService.intent.action";


    private String TAG = "VCSevice";
    private VCRegistraion vcRegistraion;
    /**
     * Set by the latest incoming-call message; CMD_HANGUP reads its alias and token.
     */
    private IncomingCall incomingCall;
    private SELBEMEXPreferences selbemexPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences must exist before VCRegistraion is built, since they are passed to its
        // constructor.
        this.selbemexPreferences = new SELBEMEXPreferences(this);
        vcRegistraion = new VCRegistraion(selbemexPreferences, listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    /**
     * This field initializer runs before onCreate, so the listener exists when it is handed to
     * VCRegistraion there.
     */
    VCRegistraionListener listener = new VCRegistraionListener() {
        @Override
        public void onLoginSuccess() {
            Log.i(TAG, "onLoginSuccess");
            Intent intent = new Intent(VC_ACTION);
            intent.putExtra(MSG, MSG_LOGIN_SUCCESS);
            sendMyBroadcast(intent);
        }

        @Override
        public void onLoginFaild(String error) {
            Log.i(TAG, "onLoginFaild");
            Intent intent = new Intent(VC_ACTION);
            intent.putExtra(MSG, MSG_LOGIN_FAILED);
            intent.putExtra(DATA_BROADCAST, error);
            sendMyBroadcast(intent);
        }

        @Override
        public void onUserInfo(String userInfo) {
            Log.i(TAG, "onUserInfo:" + userInfo);
            Intent intent = new Intent(VC_ACTION);
            intent.putExtra(MSG, MSG_USER_INFO);
            intent.putExtra(DATA_BROADCAST, userInfo);
            sendMyBroadcast(intent);
        }

        @Override
        public void onSessionID(String sessionID) {
            Log.i(TAG, "onSessionID");
            Intent intent = new Intent(VC_ACTION);
            intent.putExtra(MSG, MSG_SESSION_ID);
            intent.putExtra(DATA_BROADCAST, sessionID);
            sendMyBroadcast(intent);
        }

        @Override
        public void onMessage(String msg) {
            Log.i(TAG, "onMessage:" + msg);
            // The platform flag picks the parser: one expects cmdid-style control messages, the
            // other expects event objects.
            if (selbemexPreferences.isShiTongPlatform()) {
                parseCMDJson(msg);
            } else {
                parseMSGJson(msg);
            }
        }

        @Override
        public void onlineStatus(boolean isOnline) {
            Log.i(TAG, "onlineStatus:" + isOnline);
            Intent intent = new Intent(VC_ACTION);
            intent.putExtra(MSG, MSG_ONLINE_STATUS);
            intent.putExtra(DATA_BROADCAST, isOnline);
            sendMyBroadcast(intent);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent carries no command, so it goes straight to the default handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String cmd = intent.getStringExtra(CMD);
        switch (cmd) {
            case CMD_LOGIN:
                // Preferences are reloaded before each login so that settings changed since the
                // service was created are used.
                selbemexPreferences.refreshData();
                String account = intent.getStringExtra(DATA_ACCOUNT);
                String password = intent.getStringExtra(DATA_PASSWORD);
                vcRegistraion.login(account, password);
                break;
            case CMD_LOGOUT:
                vcRegistraion.logout();
                break;
            case CMD_HANGUP:
                // This relies on incomingCall having been set by an earlier incoming message.
                vcRegistraion.hangUp(incomingCall.getConferenceAlias(), incomingCall.getToken());
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendMyBroadcast(Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        if (Build.VERSION.SDK_INT >= 26) {
            // let receivers registered in the background get the broadcast too
            intent.addFlags(0x01000000);
        }
        sendBroadcast(intent);
    }

    private void parseMSGJson(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            // optString gives an empty string for missing keys, so messages without _command or
            // _eventName fall through without exceptions.
            if (msgJson.optString("_command").equals("event")) {
                String eventName = msgJson.optString("_eventName");
                switch (eventName) {
                    case MSG_INCOMING:
                        // The call is parsed from the nested "data" string. If that string is not
                        // valid JSON, a null call is broadcast.
                        incomingCall = parseIncomingMsg(msgJson.optString("data"));

                        Intent intent = new Intent(VC_ACTION);
                        intent.putExtra(MSG, MSG_INCOMING);
                        intent.putExtra(DATA_BROADCAST, incomingCall);
                        sendMyBroadcast(intent);
                        break;
                    case MSG_INCOMING_CANCELLED:
                        Intent intentCancel = new Intent(VC_ACTION);
                        intentCancel.putExtra(MSG, MSG_INCOMING_CANCELLED);
                        sendMyBroadcast(intentCancel);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either a single JSON object or an array of them. The object parse is tried first,
     * and a failure falls back to the array parse, whose elements are handled in order. Text that
     * is neither is dropped after both stack traces are printed.
     */
    private void parseCMDJson(String msg) {
        try {
            JSONObject controlMessage = new JSONObject(msg);
            handleJsonObj(controlMessage);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                JSONArray controlMessageArr = new JSONArray(msg);
                for (int i = 0; i < controlMessageArr.length(); i++) {
                    JSONObject controlMessage = controlMessageArr.getJSONObject(i);
                    handleJsonObj(controlMessage);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void handleJsonObj(JSONObject controlMessage) {
        String cmdID = controlMessage.optString("cmdid");
        switch (cmdID) {
            // A server-initiated logout ends the registration and then tells the UI through an
            // MSG_LOGOUT broadcast.
            case "logout_now":
                vcRegistraion.logout();
                Intent intent = new Intent(VC_ACTION);
                intent.putExtra(MSG, MSG_LOGOUT);
                sendMyBroadcast(intent);

                break;
            case "webrtc_terminal_incoming":
                // In this format the call details are a JSON string under "results" rather than
                // "data".
                String incoming = controlMessage.optString("results");
                incomingCall = parseIncomingMsg(incoming);

                Intent intentIncoming = new Intent(VC_ACTION);
                intentIncoming.putExtra(MSG, MSG_INCOMING);
                intentIncoming.putExtra(DATA_BROADCAST, incomingCall);
                sendMyBroadcast(intentIncoming);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null if the text is not a JSON object; otherwise missing keys become empty strings.
     * Both channel and conferenceAlias come from the same conference_alias key, and the raw text
     * is kept as the last constructor argument.
     */
    private IncomingCall parseIncomingMsg(String incoming) {
        IncomingCall incomingCall = null;
        try {
            JSONObject incomingInfo = new JSONObject(incoming);
            String channel = incomingInfo.optString("conference_alias");
            String remoteAlias = incomingInfo.optString("remote_alias");
            String remoteDisplayName = incomingInfo.optString("remote_display_name");
            String conferenceAlias = incomingInfo.optString("conference_alias");
            String serviceType = incomingInfo.optString("service_type");
            String owner = incomingInfo.optString("owner");
            String token = incomingInfo.optString("token");
            String time = incomingInfo.optString("time");
            String bssKey = incomingInfo.optString("bsskey");
            incomingCall = new IncomingCall(
                    channel,
                    remoteAlias,
                    remoteDisplayName,
                    conferenceAlias,
                    serviceType, owner, token, time, bssKey, incoming);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return incomingCall;
    }
}
