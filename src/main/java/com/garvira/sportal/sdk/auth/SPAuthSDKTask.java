/*
 * Drives a VPN login for an SDK caller on top of SPAuthModel and reports progress through an
 * OnVPNLoginCallback. vpnAuth stores the login properties and asks the model to connect. The model
 * then calls onAuthModelStageChanged: stage 1 picks the auth server and submits credentials, stage
 * 2 sets up a second step that sends a code, and stage 10 reports success. vpnVerifyCode carries
 * the user's answers for that second step, guarded by mState, and gateway replies arrive in
 * onGatewayBrokerRsp. Every message to the caller is posted to the main thread, and model or
 * gateway errors become message id 256.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.app.SPOEM;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPAuthServerInfo;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.SPVPNClient;

import java.util.Locale;
import java.util.Properties;

public class SPAuthSDKTask implements GatewayBroker.BrokerCallback, SPAuthModel.OnAuthModelCallback {

    /**
     * Step values for the two-step code flow; 0 means no stage has been reached since the last
     * vpnAuth.
     */
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_AUTHEN_ONE = 2;
    private static final int STATE_SENT_CODE = 3;
    private static final int STATE_FINISHED = 4;
    private static final int STATE_ERROR = 10;

    private int mState;
    private Context mContext;
    private SPVPNClient.OnVPNLoginCallback mCallback;

    private SPAuthModel mModel;
    /**
     * Gateway request in flight for sending a code; it is cleared when its reply arrives or on
     * abort.
     */
    private GatewayBroker mPendingTask;
    private Properties mParams;

    public SPAuthSDKTask(Context context, SPVPNClient.OnVPNLoginCallback callback) {
        // Only the application context is kept; a null context stays null and is handed to
        // SPAuthModel as is.
        mContext = context != null ? context.getApplicationContext() : null;
        setCallback(callback);
        mPendingTask = null;
        mModel = new SPAuthModel(mContext, this, false);
        mState = 0;
    }

    /**
     * A null callback is ignored, so the one already set stays in place.
     */
    public void setCallback(SPVPNClient.OnVPNLoginCallback cb) {
        if (cb != null) {
            mCallback = cb;
        }
    }

    /**
     * Any reply ends the pending request; only a nonzero errcode reaches the caller, as an error
     * message.
     */
    public void onGatewayBrokerRsp(GatewayRsp rsp) {
        mPendingTask = null;

        // 任务失败时要给用户提示
        if (rsp.errcode != 0) {
            fireErrorMessage(rsp.errcode, rsp.errmsg);
        }
    }

    /**
     * True while either this task's gateway request or a model operation is still outstanding.
     */
    public boolean isPending() {
        return mPendingTask != null || mModel.hasPendingTask();
    }

    public void abort() {
        if (mPendingTask != null) {
            mPendingTask.abort();
            mPendingTask = null;
        }

        mModel.vpnAbort();
    }

    /**
     * param must not be null, because stage 1 reads auth_server, auth_username, auth_password,
     * sdcard_pin and every key starting with extra_ from it. Resetting mState here means a
     * second-step state left over from an earlier login no longer matches.
     */
    public void vpnAuth(final String vpn_host, final int vpn_port, final Properties param)
    {
        mState = 0;
        mParams = param;
        mModel.vpnConnect(vpn_host, vpn_port);
    }

    public void vpnVerifyCode(String uname, String target, String vcode) {

        uname  = SPStringUtil.opt(uname);
        target = SPStringUtil.opt(target);
        vcode  = SPStringUtil.opt(vcode);

        // 此类型直接提交验证码
        if (mModel.currentAuthServer().sub_type == 16) {
            if (uname.length() <= 0) uname = mModel.getUsername();
            mModel.vpnAuth(uname, "", vcode, null);
            return;
        }

        // Two calls are expected in order. The first carries a target while in STATE_AUTHEN_ONE;
        // it sends the code and moves to STATE_SENT_CODE. The second carries the received code.
        // For example, with sub_type 9, a call with the target set requests an sms code, and a
        // later call with vcode set submits it. Any other combination, including a call after an
        // error, reports id 256.
        if (target.length() > 0 && mState == STATE_AUTHEN_ONE) {
            // 第一步，正在要求用户输入要发送到的目标地址
            GatewayReq req = new GatewayReq("sac_code_send");
            if (mModel.currentAuthServer().sub_type == 9) {
                req.data.put("code_type", "sms");
            } else if (mModel.currentAuthServer().sub_type == 14) {
                req.data.put("code_type", "email");
            } else return; // 其他类型不处理
            mModel.currentAuthServer().vcode_target = target;
            req.data.put("code_target", target);
            mPendingTask = mModel.vpnRequest(req, this);
            mState = STATE_SENT_CODE;
        } else if (vcode.length() > 0 && mState == STATE_SENT_CODE) {
            // 第二步，正在要求用户输入收到的验证码
            mModel.vpnAuth(mModel.getUsername(), "", vcode, null);
        } else {
            fireLoginMessage(256, "[02000404]无效的认证会话", 10);
        }
    }

    /********************************************************************************
     *
     * 回调事件
     *
     ********************************************************************************/

    private void fireLoginMessage(final int msgid, final String msgtext, long delayed) {
        // The callback runs on the main thread after the given delay, and any exception it throws
        // is swallowed.
        if (mCallback != null) {
            SPIntentUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCallback.onVPNLoginMessage(msgid, msgtext);
                    } catch (Exception e) {
                    }
                }
            }, delayed);
        }
    }

    private void fireErrorMessage(final int errcode, final String errmsg) {
        // Picks the text: with no errmsg, the gateway's text for errcode; otherwise errmsg,
        // prefixed with the code as eight hex digits when withErrorCode is set. For example,
        // errcode 26 with errmsg "x" gives "[0000001A]x".
        if (TextUtils.isEmpty(errmsg)) {
            fireLoginMessage(256,
                    GatewayErrorText.getErrMsg(errcode),
                    10
            );
        } else if (GatewayErrorText.withErrorCode) {
            fireLoginMessage(256,
                    String.format(Locale.getDefault(), "[%08X]%s", errcode, errmsg),
                    10
            );
        } else {
            fireLoginMessage(256,
                    errmsg,
                    10
            );
        }
    }

    /********************************************************************************
     *
     * 认证操作模型回调函数
     *
     ********************************************************************************/

    public void onAuthModelBusy(SPAuthModel model, boolean busy, String busy_reason) {
    }

    public void onAuthModelError(SPAuthModel model, int errcode, String errmsg) {
        // After STATE_ERROR is set, a later vpnVerifyCode matches neither state check.
        mState = STATE_ERROR;
        fireErrorMessage(errcode, errmsg);
    }

    public void onAuthModelAuthChanged(SPAuthModel model, SPAuthServerInfo authsvr) {
    }

    public void onAuthModelStageChanged(final SPAuthModel model, final int stage) {
        if (stage == 1) {

            final SPAuthServerInfo authsvr = mModel.currentAuthServer();

            // 国密TF卡操作不能在主线程中执行
            if(authsvr.sub_type == 5 &&
                    mModel.portalInfo.smxCertEnable && SPSystemUtil.isRunInMainThread()) {
                new Thread() {
                    @Override
                    public void run() {
                        onAuthModelStageChanged(model, stage);
                    }
                }.start();
                return;
            }

            mState = STATE_CONNECTED;
            mModel.setAuthServer(mParams.getProperty("auth_server"));

            String uname = mParams.getProperty("auth_username");
            String pwdid = mParams.getProperty("auth_password");
            String vcode  = "";
            String sdcard_pin = mParams.getProperty("sdcard_pin");
            
            // 此OEM下未提供PIN时使用默认值
            if(SPOEM.isOEM_MPolicyZJ() && TextUtils.isEmpty(sdcard_pin)) {
                sdcard_pin = "1111111";
            }

            SPLiteBundle extras = new SPLiteBundle();
            // Every property whose name starts with extra_ is passed on under its full name, with
            // a trimmed value.
            for(Object key : mParams.keySet()) {
                String keyname = key.toString();
                if(keyname.startsWith("extra_")) {
                    extras.put(keyname, mParams.getProperty(keyname,"").trim());
                }
            }

            // For the card login the card must be found and set up first; on success the username
            // is dropped and the PIN is sent in the password slot.
            if(authsvr.sub_type == 5 &&
                    mModel.portalInfo.smxCertEnable) {
                if(SPFileUtil.getExtSdCardPath(mContext) == null) {
                    onAuthModelError(null, 251658481, "没有发现国密TF卡");
                    return;
                }

                SPMsgRspEmpty smxres = SPLibBridge.setSSLSMX(
                        mModel.portalInfo.smxAlgCipher,
                        mModel.portalInfo.smxContainer,
                        mModel.portalInfo.smxApp,
                        sdcard_pin
                );
                if (smxres.errcode != 0) {
                    onAuthModelError(null, 251658481, "初始化国密TF卡失败");
                    return;
                }

                uname = "";
                pwdid = sdcard_pin;
            } else if(authsvr.sub_type == 19) {
                // 此类型的验证码通过 sdcard_pin 参数传入
                vcode = sdcard_pin;
            }

            // 登录
            mModel.vpnAuth(uname, pwdid, vcode, extras);
        } else if (stage == 2) {
            // Entering the second step. For the code types below, the message id tells the caller
            // whether a target is still needed: 17 or 18 when vcode_target is empty; 33 or 34 when
            // a code request goes to the stored target at once and the state moves straight to
            // STATE_SENT_CODE.
            mState = STATE_AUTHEN_ONE;

            SPAuthServerInfo authsvr = mModel.currentAuthServer();
            if (authsvr.sub_type == 16) {
                fireLoginMessage(36, "", 10);
            } else if (authsvr.sub_type == 12) {
                fireLoginMessage(35, "", 10);
            } else {
                String message = SPStringUtil.opt(authsvr.vcode_target);
                int msgid = 0;
                String codeType = "";
                if (authsvr.sub_type == 9) {
                    msgid = TextUtils.isEmpty(authsvr.vcode_target) ?
                            17 :
                            33;
                    codeType = "sms";
                } else if (authsvr.sub_type == 14) {
                    msgid = TextUtils.isEmpty(authsvr.vcode_target) ?
                            18 :
                            34;
                    codeType = "email";
                } else {
                    onAuthModelError(null, 251658464, "不支持的多步认证");
                    return;
                }

                if(!TextUtils.isEmpty(authsvr.vcode_target)) {
                    GatewayReq req = new GatewayReq("sac_code_send");
                    req.data.put("code_target", authsvr.vcode_target);
                    req.data.put("code_type", codeType);
                    mPendingTask = mModel.vpnRequest(req, this);
                    mState = STATE_SENT_CODE;
                }
                fireLoginMessage(msgid, message, 10);
            }
        } else if (stage == 10) {
            // Success is reported with id 0 after a delay of 200, longer than the 10 used
            // elsewhere.
            mState = STATE_FINISHED;
            // 收到此状态代表最终登录成功
            fireLoginMessage(0, "", 200);
        }
    }
}
