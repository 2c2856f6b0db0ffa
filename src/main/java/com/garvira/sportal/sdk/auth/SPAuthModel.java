package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPortalInfo;
import com.garvira.sportal.entry.SPUserDataInfo;
import com.garvira.sportal.entry.SPUserInfo;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.gateway.msg.LoginReq;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

/**
 * The login with a gateway, step by step. Stages told to the callback: 1 connected (the gateway's
 * portal info is known), 2 a second step is needed (currentAuthServer says which), 10 logged in
 * (the session holds the user and the user data).
 */
public class SPAuthModel {

    public interface OnAuthModelCallback {
        void onAuthModelBusy(SPAuthModel model, boolean busy, String busy_reason);

        void onAuthModelError(SPAuthModel model, int errcode, String errmsg);

        void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo authsvr);

        void onAuthModelStageChanged(SPAuthModel model, int stage);
    }

    public SPPortalInfo portalInfo = new SPPortalInfo();

    private final Context mContext;
    private final OnAuthModelCallback mCallback;
    private SPAuthServerInfo mAuthsvr = new SPAuthServerInfo();
    private GatewayBroker mPending = null;
    private String mHost = "";
    private int mPort = 443;
    private String mUsername = "";
    private String mPassword = "";
    /** The ticket of a login waiting for its second step. */
    private String mStepTicket = "";

    /** withUI: whether the model may show its own dialogs; the SDK task passes false. */
    public SPAuthModel(Context context, OnAuthModelCallback callback, boolean withUI) {
        mContext = context;
        mCallback = callback;
    }

    public boolean hasPendingTask() {
        return mPending != null;
    }

    public void vpnAbort() {
        if (mPending != null) {
            mPending.abort();
            mPending = null;
        }
    }

    public SPAuthServerInfo currentAuthServer() {
        return mAuthsvr;
    }

    public String getUsername() {
        return mUsername;
    }

    /** Starts the core library, points the session at host:port and asks for the portal info. */
    public void vpnConnect(String host, int port) {
        mHost = host;
        mPort = port;
        mStepTicket = "";
        if (mContext != null) {
            SPApplication.setAppContext(mContext);
            SPLibBridge.initLibrary(mContext);
        }
        PortalSession.setVpnAddress(host, port, PortalSession.vpnSNI());
        mCallback.onAuthModelBusy(this, true, "正在连接服务器");
        mPending = GatewayBroker.request(new GatewayReq("sac_portal_info"), host, port, PortalSession.vpnSNI(),
                new GatewayBroker.BrokerCallback() {
                    @Override
                    public void onGatewayBrokerRsp(GatewayRsp rsp) {
                        mPending = null;
                        mCallback.onAuthModelBusy(SPAuthModel.this, false, "");
                        if (rsp.errcode != 0) {
                            mCallback.onAuthModelError(SPAuthModel.this, rsp.errcode, rsp.errmsg);
                            return;
                        }
                        portalInfo = SPPortalInfo.fromBrokerJSON(rsp.json);
                        if (mContext != null) PortalSession.instance(mContext).portalInfo = portalInfo;
                        mCallback.onAuthModelStageChanged(SPAuthModel.this, 1);
                    }
                });
    }

    /** The auth server of that name, or the gateway's first when the name is empty or unknown. */
    public void setAuthServer(String name) {
        SPAuthServerInfo found = null;
        for (SPAuthServerInfo s : portalInfo.authServers) {
            if (found == null || (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(s.name))) {
                found = s;
                if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(s.name)) break;
            }
        }
        mAuthsvr = found != null ? found : new SPAuthServerInfo();
        mCallback.onAuthModelAuthChanged(this, mAuthsvr);
    }

    /**
     * Sends the login (or, after stage 2, its second step with the code). An empty user name or
     * password keeps the one given before.
     */
    public void vpnAuth(String username, String password, String vcode, SPLiteBundle extras) {
        if (!TextUtils.isEmpty(username)) mUsername = username;
        if (!TextUtils.isEmpty(password)) mPassword = password;
        final SPLiteBundle loginExtras = extras != null ? extras : new SPLiteBundle();
        final LoginReq req = new LoginReq(mAuthsvr, mUsername, mPassword, vcode, mHost, loginExtras);
        req.ticket_str = mStepTicket;
        mCallback.onAuthModelBusy(this, true, "正在登录");
        mPending = GatewayBroker.request(req, mHost, mPort, PortalSession.vpnSNI(), new GatewayBroker.BrokerCallback() {
            @Override
            public void onGatewayBrokerRsp(GatewayRsp rsp) {
                onLoginRsp(req, rsp, loginExtras);
            }
        });
    }

    /** Sends a message within the login in progress (e.g. "sac_code_send"). */
    public GatewayBroker vpnRequest(GatewayReq req, GatewayBroker.BrokerCallback callback) {
        req.ticket_str = mStepTicket;
        return GatewayBroker.request(req, mHost, mPort, PortalSession.vpnSNI(), callback);
    }

    private void onLoginRsp(final LoginReq req, GatewayRsp rsp, final SPLiteBundle extras) {
        mPending = null;
        if (rsp.errcode != 0) {
            mCallback.onAuthModelBusy(this, false, "");
            mCallback.onAuthModelError(this, rsp.errcode, rsp.errmsg);
            return;
        }
        final SPUserInfo user = SPUserInfo.fromBrokerJSON(rsp.json);
        if (rsp.json.optJSONObject("next_auth") != null) {
            // The gateway wants a second step (a code) for this login.
            mCallback.onAuthModelBusy(this, false, "");
            mStepTicket = user.ticketstr;
            mAuthsvr = user.authsvr;
            mCallback.onAuthModelAuthChanged(this, mAuthsvr);
            mCallback.onAuthModelStageChanged(this, 2);
            return;
        }
        GatewayReq udreq = new GatewayReq("sac_userdata");
        udreq.ticket_str = user.ticketstr;
        mPending = GatewayBroker.request(udreq, mHost, mPort, PortalSession.vpnSNI(), new GatewayBroker.BrokerCallback() {
            @Override
            public void onGatewayBrokerRsp(GatewayRsp udrsp) {
                mPending = null;
                mCallback.onAuthModelBusy(SPAuthModel.this, false, "");
                if (udrsp.errcode != 0) {
                    mCallback.onAuthModelError(SPAuthModel.this, udrsp.errcode, udrsp.errmsg);
                    return;
                }
                PLog.i("SPAuthModel: %s logged in, uid=%d", mUsername, user.uid);
                mStepTicket = "";
                user.authsvr = mAuthsvr;
                PortalSession session = PortalSession.instance(mContext);
                session.username = mUsername;
                session.password = mPassword;
                session.authsvr = mAuthsvr;
                session.portalInfo = portalInfo;
                session.setLogin(user, extras);
                session.setUserdata(SPUserDataInfo.fromBrokerJSON(udrsp.json));
                session.loginBrokerReq = req;
                mCallback.onAuthModelStageChanged(SPAuthModel.this, 10);
            }
        });
    }
}
