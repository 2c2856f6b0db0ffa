/*
 * Client-side account operations for a gateway-hosted identity service: login, token refresh,
 * logout, TOTP generation, QR-code and app authorization, encrypted backups, password reset, auth
 * codes, push responses, device unbinding, and launching another app with an auth code.
 * Per-account state lives in the SPSecIDSessionBox singleton, keyed by SPSecIDUID. Login fills a
 * session, and most other calls read that session's tokens, host and port to build a GatewayReq.
 * When a gateway response's low 16 bits equal 1028, the call runs the blocking refreshToken, which
 * replaces session.userinfo, then resends once with the re-read tokens. Local cryptography goes
 * through SPLibBridge.exeCmd, which takes a JSON request string and writes a JSON reply into a
 * fixed-size byte buffer.
 */
package com.garvira.sportal.secid;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garvira.comm.SPLog;
import com.garvira.comm.utils.SPDeviceUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPMsgRsp;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.GatewayBroker;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.secid.uniq.SPUniqueIDUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class SPSecID
{
    public static SPLog mLog = SPLog.getLogp("[ID]");

    public static final int SECID_LOGIN_CODE_SMS  = 0x0f110003;
    public static final int SECID_LOGIN_CODE_MAIL = 0x0f110004;
    public static final int SECID_LOGIN_PASS_RESET = 0x0f110005;

    /**
     * Bundle extra key under which startApp hands the auth code to the launched package.
     */
    public static final String SECID_KEY_AUTH_CODE = "secid_auth_code";


    /**
     * Handle returned by the asynchronous refreshToken. Its broker field is reassigned when the
     * second stage starts, so abort always targets whichever gateway request was most recently
     * issued. The private constructor means only this class creates instances.
     */
    public static class SecIDRequest
    {
        GatewayBroker broker = null;

        private SecIDRequest()
        {

        }

        /**
         * Does nothing while broker is still null. This is the case when refreshToken took the
         * offline path and already invoked the callback synchronously.
         */
        public void abort()
        {
            if (broker != null)
            {
                broker.abort();
            }
        }

    }

    public static final int SECID_AUTH_FAILED      = 0x0f110008;
    public static final int SECID_INVALID_QRCODE   = 0x11000400;
    /**
     * Returned by most methods here when no usable session exists for the uid. Note that
     * 0x02000404 & 0xffff is 0x0404, which is 1028, the value the retry checks compare against.
     */
    public static final int SECID_INVALID_USER     = 0x02000404;
    public static final int SECID_UNRECOGOIZE_QRCODE= 0x11000416;

    /**
     * Process-wide cache of the device id, filled lazily by devid(). getUserdata reads it directly
     * when parsing, so it depends on devid having run first.
     */
    private static String mDevID = null;

    /**
     * Asks SPDeviceUtil for the "devid" entry only while the cache is empty. Once a non-empty id
     * is cached, later calls return it and ignore the context argument. An empty lookup result is
     * not cached, so the next call asks again.
     */
    public static String devid(Context context)
    {
        if (TextUtils.isEmpty(mDevID))
        {
            mDevID = SPDeviceUtil.getDeviceInfo(context).get("devid");
        }

        return mDevID;
    }

    /**
     * 通过缓存的refreshToken获取最新的access_token
     */
    public static SecIDRequest refreshToken(Context context, SPSecIDUID uid, SecIDUserinfoCallback callback)
    {
        // The first uid that carries a username is recorded as the box's single username, and this
        // happens before load() runs. A value that is already set is never overwritten here.
        if (uid != null && ! TextUtils.isEmpty(uid.username) && TextUtils.isEmpty(SPSecIDSessionBox.mSingleUsername))
        {
            SPSecIDSessionBox.mSingleUsername = uid.username;
        }

        // Reloads persisted sessions, passing the device id, before the lookup below. The result
        // therefore reflects stored state rather than only what is in memory.
        SPSecIDSessionBox.instance().load(context, devid(context));

        final SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<SPSecIDUserInfo>();

        final SecIDRequest request = new SecIDRequest();

        final SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        // No network call is made on this path. The callback runs synchronously on the caller's
        // thread with SECID_INVALID_USER and a userinfo built from the uid's host, port and
        // username. The returned request keeps a null broker.
        if (session == null || ! session.isOnline())
        {
            if (callback != null)
            {
                SPSecIDUserInfo secIDUserInfo = new SPSecIDUserInfo();
                secIDUserInfo.host = uid.svr_host;
                secIDUserInfo.port = uid.svr_port;
                secIDUserInfo.username = uid.username;

                rsp.errcode = SECID_INVALID_USER;
                rsp.setData(secIDUserInfo);

                callback.onMsgRspSecIDUserinfo(rsp);
            }
        }
        else
        {
            // Stage one exchanges the stored access and refresh tokens for a new pair. Stage two,
            // started from this stage's callback, fetches user data with the new access token.
            GatewayReq msgreq = new GatewayReq(0);

            msgreq.msgid = "secid_refresh_token";
            msgreq.data.put("access_token",session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            msgreq.data.put("dev_id", devid(context));

            // The broker is stored so that abort() can cancel stage one while it is pending.
            request.broker = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port, session.userinfo.host, new GatewayBroker.BrokerCallback() {
                @Override
                public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
                    // Each stage overwrites rsp.errcode, so the callback sees the code from the
                    // last stage that ran.
                    rsp.errcode = msgrsp.errcode;

                    if (msgrsp.errcode == 0)
                    {
                        // The new tokens are held in finals captured by the stage-two callback.
                        // They reach the session only if stage two succeeds; otherwise the session
                        // keeps its old tokens.
                        final String refresh_token = msgrsp.json.optString("refresh_token");
                        final String access_token = msgrsp.json.optString("access_token");

                        GatewayReq msgreq       = new GatewayReq(0);
                        msgreq.msgid            = "secid_get_userdata";
                        msgreq.data.put("access_token", access_token);
                        msgreq.data.put("dev_id",devid(context));

                        // The device fingerprint is sent only when the currently stored userinfo
                        // has gather_dev_feature set.
                        if (session.userinfo.gather_dev_feature)
                        {
                            msgreq.data.put("dev_feature", SPUniqueIDUtil.getDeviceFP(context));
                        }

                        // Replaces request.broker so that abort() now cancels the user-data
                        // request instead of the finished stage one.
                        request.broker = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port, session.userinfo.host, new GatewayBroker.BrokerCallback() {
                            @Override
                            public void onGatewayBrokerRsp(GatewayRsp msgrsp) {
                                rsp.errcode = msgrsp.errcode;

                                //apply userinfo to session box
                                if (msgrsp.errcode == 0)
                                {
                                    // The parsed userinfo is completed with host, port and
                                    // username from the old session data plus the tokens from
                                    // stage one. It then replaces session.userinfo outright.
                                    SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(msgrsp.json, devid(context));
                                    userinfo.host = session.userinfo.host;
                                    userinfo.port = session.userinfo.port;
                                    userinfo.username = session.userinfo.username;
                                    userinfo.refresh_token = refresh_token;
                                    userinfo.access_token = access_token;
                                    session.userinfo = userinfo;

                                    // Marks this uid as the active account and persists the box,
                                    // so the refreshed tokens survive a reload.
                                    SPSecIDSessionBox.instance().setActive(uid);
                                    SPSecIDSessionBox.instance().store(context, devid(context));

                                    rsp.setData(userinfo);
                                }

                                // The callback always receives session.userinfo. After success
                                // that is the new object, and after a stage-two failure it is the
                                // unchanged old one, so the setData just above is superseded
                                // either way.
                                if (callback != null)
                                {
                                    rsp.setData(session.userinfo);
                                    callback.onMsgRspSecIDUserinfo(rsp);
                                }
                            }
                        });
                    }
                    else
                    {
                        // Stage one failed: the callback gets that errcode together with the
                        // unchanged session userinfo, and stage two never runs.
                        if (callback != null)
                        {
                            rsp.setData(session.userinfo);
                            callback.onMsgRspSecIDUserinfo(rsp);
                        }
                    }
                }
            });
        }

        // Returned immediately. On the online path the callback runs later from the broker
        // callback.
        return request;
    }

    /**
     * Blocking twin of the callback version, used by the retry paths in this class. It runs the
     * same two stages with synchronous gateway calls and updates the session in place. Callers
     * then re-read session.userinfo to pick up the new tokens.
     */
    private static SPMsgRsp<SPSecIDUserInfo> refreshToken(Context context, SPSecIDUID uid)
    {
        if (uid != null && ! TextUtils.isEmpty(uid.username) && TextUtils.isEmpty(SPSecIDSessionBox.mSingleUsername))
        {
            SPSecIDSessionBox.mSingleUsername = uid.username;
        }

        SPSecIDSessionBox.instance().load(context, devid(context));

        SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<SPSecIDUserInfo>();
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        // Missing or offline session: the result is SECID_INVALID_USER with an empty userinfo, and
        // no request is sent.
        if (session == null || ! session.isOnline())
        {
            rsp.errcode = SECID_INVALID_USER;
            rsp.setData(new SPSecIDUserInfo());
        }
        else
        {
            GatewayReq msgreq       = new GatewayReq(0);
            GatewayRsp msgrsp       = null;

            msgreq.msgid            = "secid_refresh_token";
            msgreq.data.put("access_token",session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            msgreq.data.put("dev_id",devid(context));

            // Synchronous call: it returns only once the gateway has answered.
            msgrsp                  = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
            rsp.errcode             = msgrsp.errcode;

            //get userdata
            if (msgrsp.errcode == 0)
            {
                String access_token = msgrsp.json.optString("access_token");
                String refresh_token = msgrsp.json.optString("refresh_token");

                // Stage two is delegated to getUserdata, which sets only host and port on the
                // parsed userinfo. Username and tokens are filled in below.
                SPMsgRsp<SPSecIDUserInfo> user = getUserdata(context, session.userinfo.host, session.userinfo.port, access_token, session.userinfo.gather_dev_feature);
                rsp.errcode = user.errcode;

                //apply userinfo to session box
                if (user.errcode == 0)
                {
                    user.data().host = session.userinfo.host;
                    user.data().port = session.userinfo.port;
                    user.data().username = session.userinfo.username;
                    user.data().access_token = access_token;
                    user.data().refresh_token = refresh_token;
                    // Replaces the userinfo on the session object obtained from the box. A
                    // retrying caller that fetched the same session for this uid then sees the new
                    // tokens.
                    session.userinfo = user.data();

                    SPSecIDSessionBox.instance().setActive(uid);
                    SPSecIDSessionBox.instance().store(context, devid(context));
                }
            }

            // Any failure still returns the session's current, old userinfo, paired with the
            // failing errcode.
            rsp.setData(session.userinfo);
        }

        return rsp;
    }

    private static SPMsgRsp<SPSecIDUserInfo> getUserdata(Context context, final String host, final int port, String access_token, boolean gather_dev_feature)
    {
        SPMsgRsp<SPSecIDUserInfo> rsp = new SPMsgRsp<SPSecIDUserInfo>();

        GatewayReq msgreq       = new GatewayReq(0);
        GatewayRsp msgrsp       = null;

        msgreq.msgid            = "secid_get_userdata";
        msgreq.data.put("access_token", access_token);
        // devid(null) reads from the cache here. The only caller, refreshToken, has already called
        // devid(context).
        msgreq.data.put("dev_id", devid(null));

        // The fingerprint is attached only when the caller passes the session's gather_dev_feature
        // flag.
        if (gather_dev_feature)
        {
            msgreq.data.put("dev_feature", SPUniqueIDUtil.getDeviceFP(context));
        }

        msgrsp                  = GatewayBroker.request(msgreq, host, port);
        rsp.errcode = msgrsp.errcode;

        if (msgrsp.errcode == 0)
        {
            SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(msgrsp.json, mDevID);
            // Only host and port are filled in. The caller copies username and tokens onto the
            // result.
            userinfo.host = host;
            userinfo.port = port;

            rsp.setData(userinfo);
        }

        return rsp;
    }

    /**
     * 登录服务器
     * @param context context
     * @param host 账户所以在的表于服务器地址
     * @param port 网关服务器端口
     * @param authdata 登录数据，主要包括 username,password 等信息
     * @return 状态码结果集
     */
    public static SPMsgRsp<SPSecIDUserInfo> loginServer(Context context, String host, int port, Properties authdata)
    {
        // The gateway call below is synchronous. Calling this on the main thread throws a
        // RuntimeException before any work is done.
        if (SPSystemUtil.isRunInMainThread())
        {
            throw new RuntimeException("Cann't be invoked in main thread");
        }

        SPMsgRsp<SPSecIDUserInfo> rsp       = new SPMsgRsp<SPSecIDUserInfo>();

        GatewayReq msgreq = new GatewayReq(0);
        GatewayRsp msgrsp = null;

        msgreq.msgid = "secid_login";

        // The session is looked up with false as the second argument. It is then used as scratch
        // space that carries cachedAccessToken and cahcedUserInfo between login steps, even before
        // a successful login.
        SPSecIDUID uid = new SPSecIDUID(authdata.getProperty("username", ""), host, port);
        final SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, false);

        msgreq.data.put("username", authdata.getProperty("username", ""));
        msgreq.data.put("password", authdata.getProperty("password", ""));
        msgreq.data.put("req_code", authdata.getProperty("req_code", "1"));
        msgreq.data.put("dev_id", devid(context));
        // Token precedence is the authdata value, then session.cachedAccessToken, then "". For
        // example, with no access_token in authdata and a cached "t1", the request sends "t1".
        String access_token = authdata.getProperty("access_token","");

        if(TextUtils.isEmpty(access_token)){
            if(TextUtils.isEmpty(session.cachedAccessToken)){
                access_token = "";
            }else{
                access_token = session.cachedAccessToken;
            }
        }
        msgreq.data.put("access_token", access_token);
        msgreq.data.put("check_code_sms", authdata.getProperty("check_code_sms", ""));
        msgreq.data.put("check_code_mail",authdata.getProperty("check_code_mail", ""));
        //设备信息
        Map<String, String> devInfo = SPDeviceUtil.getDeviceInfo(context);
        // Writes dev_id a second time, overwriting the earlier value with the entry from the
        // freshly fetched device info map.
        msgreq.data.put("dev_id",                           devInfo.get("devid"));
        msgreq.data.put("dev_os",                           devInfo.get("os"));
        msgreq.data.put("dev_os_version",                   devInfo.get("os_version"));
        msgreq.data.put("dev_model",                        devInfo.get("model"));
        // virus comes from the caller and defaults to "0". rooted is computed locally as "1" or
        // "0".
        msgreq.data.put("virus",                            authdata.getProperty("virus","0"));
        msgreq.data.put("rooted",                           SPDeviceUtil.isRooted() ? "1" : "0");
        msgreq.data.put("dev_feature",                      SPUniqueIDUtil.getDeviceFP(context));

        // Every authdata key starting with "extra_" is forwarded under the same name. For example,
        // extra_lang=zh is sent as extra_lang=zh.
        for (Object key : authdata.keySet())
        {
            String name = key.toString();

            if (name.startsWith("extra_"))
            {
                msgreq.data.put(name, authdata.getProperty(name));
            }
        }

        msgrsp = GatewayBroker.request(msgreq, host, port);
        rsp.errcode = msgrsp.errcode;

        // A result is parsed only when errcode is 0 and the response carries a JSON body.
        // Otherwise only the errcode is returned.
        if (msgrsp.errcode == 0 && msgrsp.json != null)
        {
            SPSecIDUserInfo userinfo = SPSecIDUserInfo.parse(msgrsp.json, devid(context));
            userinfo.host = host;
            userinfo.port = port;

            // If the server returned no access token, the token that was sent is kept. A returned
            // token is instead remembered in cachedAccessToken for the next login step.
            if(TextUtils.isEmpty(userinfo.access_token)){
                userinfo.access_token = access_token;
            }else{
                session.cachedAccessToken = userinfo.access_token;
            }

            rsp.setData(userinfo);

            // cahcedUserInfo is set on every successful response, whatever the req_code, and it
            // includes the submitted username and password. secidResetPassword prefers this copy.
            session.cahcedUserInfo = userinfo;

            session.cahcedUserInfo.username = authdata.getProperty("username","");
            session.cahcedUserInfo.password = authdata.getProperty("password","");

            // Only req_code 0 promotes the cached userinfo into the session, marks the uid active
            // and persists the box. Any other req_code leaves the stored session untouched.
            if (rsp.data().req_code == 0)
            {
                session.setUserinfo(session.cahcedUserInfo);
                SPSecIDSessionBox.instance().setActive(uid);
                SPSecIDSessionBox.instance().store(context, devid(context));
            }
        }

        return rsp;
    }

    public static void logout(Context context, SPSecIDUID uid)
    {
        // Local removal and persistence happen before the server call, so the device forgets the
        // account even if the logout request fails. The request's result is discarded, and it is
        // sent to the uid's host and port.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);

        if (session != null)
        {
            SPSecIDSessionBox.instance().remove(context, devid(context), uid);

            GatewayReq msgreq = new GatewayReq(0);
            msgreq.msgid = "secid_logout";
            msgreq.data.put("access_token",session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            msgreq.data.put("dev_id",devid(context));

            GatewayBroker.request(msgreq,uid.svr_host, uid.svr_port);
        }
    }

    /**
     * 使用本地会话数据生成基于时间的OTP口令{@link SPTOtpTokenInfo}
     * @param uid which account
     * @return {@link SPTOtpTokenInfo}
     */
    public static SPTOtpTokenInfo totpGenerateToken(SPSecIDUID uid)
    {
        // Needs an existing session, because the OTP parameters come from the stored userinfo.
        // When no session exists, the result carries SECID_INVALID_USER.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid, true);

        SPTOtpTokenInfo token = new SPTOtpTokenInfo();
        token.errcode = -1;

        if(session == null){
            Log.d("totpGenerateToken", "totpGenerateToken can not find session for " + uid.username + "@" + uid.svr_host + ":" + uid.svr_port);
            token.errcode = SECID_INVALID_USER;
        }else{


            // Numeric OTP parameters are sent to the native command as strings here, whereas the
            // offline variant puts them as numbers.
            JSONObject reqjson = new JSONObject();

            SPJSONUtil.put(reqjson, "key", session.userinfo.otp_key);
            SPJSONUtil.put(reqjson, "mask", session.userinfo.otp_mask);
            SPJSONUtil.put(reqjson, "offset", String.valueOf(session.userinfo.otp_offset));
            SPJSONUtil.put(reqjson, "step", String.valueOf(session.userinfo.otp_step));
            SPJSONUtil.put(reqjson, "digits", String.valueOf(session.userinfo.otp_digits));
            SPJSONUtil.put(reqjson, "algo", session.userinfo.otp_algo);

            // The native command writes its JSON reply into this 256-byte buffer, and its return
            // value becomes the token's errcode.
            byte rsp[] = new byte[256];
            token.errcode = SPLibBridge.exeCmd("token_generate_totp", reqjson.toString(), rsp);

            if (token.errcode == 0)
            {
                JSONObject rspjson = SPJSONUtil.parseObject(new String(rsp));

                token.token = rspjson.optString("token_totp");
                // If the reply has no "left", the full step is used. For example, an otp_step of
                // 30 yields left = 30.
                token.left = rspjson.optInt("left", (int) session.userinfo.otp_step);
            }

        }


        return token;
    }

    /**
     * 生成指定key基于时间的口令
     * @param key key
     * @param offset 时间偏移量
     * @param step 时间步长
     * @param algo 哈希算法名称
     * @return token TOTP口令
     */
    public static SPTOtpTokenInfo totpGenerateTokenOffline(String key, long offset, long step, String algo)
    {
        // Needs no session: the caller supplies key, offset, step and algorithm, the mask is empty
        // and the digit count is fixed at 6.
        SPTOtpTokenInfo token = new SPTOtpTokenInfo();
        token.errcode = -1;

        JSONObject reqjson = new JSONObject();

        SPJSONUtil.put(reqjson, "key", key);
        SPJSONUtil.put(reqjson, "mask", "");
        SPJSONUtil.put(reqjson, "offset", offset);
        SPJSONUtil.put(reqjson, "step", step);
        SPJSONUtil.put(reqjson, "digits", 6);
        SPJSONUtil.put(reqjson, "algo", algo);

        byte rsp[] = new byte[256];
        token.errcode = SPLibBridge.exeCmd("token_generate_totp", reqjson.toString(), rsp);

        if (token.errcode == 0)
        {
            JSONObject rspjson = SPJSONUtil.parseObject(new String(rsp));

            token.token = rspjson.optString("token_totp");
            // Falls back to the requested step when the reply has no "left".
            token.left = rspjson.optInt("left", (int) step);
        }

        return token;
    }


    /**
     * 获取SECID应用的信息
     * @param context context
     * @param session SecID会话
     * @param appcode 应用码
     */
    private static SPMsgRsp<SPSecIDAppInfo> secidGetAppInfo(Context context, SPSecIDSession session, String appcode)
    {
        // Fetches app details for an app code with one token-refresh retry. It is shared by the
        // QR-code flow.
        SPMsgRsp<SPSecIDAppInfo> rsp = new SPMsgRsp<SPSecIDAppInfo>();

        GatewayReq msgreq = new GatewayReq(0);
        GatewayRsp msgrsp = null;

        msgreq.msgid = "secid_get_appinfo";
        msgreq.data.put("access_token", session.userinfo.access_token);
        msgreq.data.put("refresh_token",session.userinfo.refresh_token);
        msgreq.data.put("app_code",appcode);
        msgreq.data.put("dev_id", devid(context));
        msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);

        // The uid used for the refresh is rebuilt from the session's own username, host and port.
        SPSecIDUID uid = new SPSecIDUID(session.userinfo.username, session.userinfo.host, session.userinfo.port);

        // Only the low 16 bits are compared. For example, 0x0f110404 & 0xffff = 0x0404 = 1028,
        // which triggers one blocking refresh and one resend. If the refresh fails, the first
        // response stands.
        if ((msgrsp.errcode & 0xffff) == 1028)
        {
            if (refreshToken(context, uid).errcode == 0)
            {
                // refreshToken updates the session that the box returns for uid. Re-reading
                // session.userinfo here picks up the new tokens before resending.
                msgreq.data.put("access_token", session.userinfo.access_token);
                msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);
            }
        }

        rsp.errcode = msgrsp.errcode;

        if (rsp.errcode == 0)
        {
            SPSecIDAppInfo appinfo = SPSecIDAppInfo.parse(msgrsp.json);

            rsp.setData(appinfo);
        }

        return rsp;
    }

    public static SPMsgRsp<SPSecIDAppInfo> secidAuthenQRCode(Context context, SPSecIDUID uid, String codeURL)
    {
        SPMsgRsp<SPSecIDAppInfo> rsp = new SPMsgRsp<SPSecIDAppInfo>();

        // Resolves a scanned code URL to app details. A missing session gives SECID_INVALID_USER
        // and an unrecognized code gives SECID_UNRECOGOIZE_QRCODE.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        if (session == null)
        {
            Log.e("SPSecID", "session is null");
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            // Recognition is given the session's host and port. A null return means the URL was
            // not accepted.
            SPSecIDQRCode qrcode = SPSecIDQRCode.recognize(codeURL,session.userinfo.host,session.userinfo.port);

            if (qrcode == null)
            {
                Log.e("SPSecID", "recognize qrcode error");
                rsp.errcode = SECID_UNRECOGOIZE_QRCODE;
            }
            else
            {
                // Only the recognized code is passed on. The app info request itself performs the
                // token-refresh retry.
                SPMsgRsp<SPSecIDAppInfo> app = secidGetAppInfo(context, session, qrcode.code);

                rsp.errcode = app.errcode;

                if (app.errcode == 0)
                {
                    rsp.setData(app.data());
                }
            }
        }

        return rsp;
    }

    /**
     * 根据应用信息，登录授权应用
     * @param context context
     * @param app 应用信息
     * @param refuse 是否拒绝应用登录授权
     * @param binds 应用绑定数据
     * @return 授权结果 {@link SPSecIDAuthResult}
     */
    public static SPMsgRsp<SPSecIDAuthResult> secidAuthenApp(Context context, SPSecIDUID uid, SPSecIDAppInfo app, boolean refuse, Properties binds)
    {
        // Sends the user's accept or refuse decision for the app identified by app.sid and
        // app.appid, with the same single refresh-and-retry on 1028.
        SPMsgRsp<SPSecIDAuthResult> rsp = new SPMsgRsp<SPSecIDAuthResult>();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        if (session == null)
        {
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            GatewayReq msgreq = new GatewayReq(0);
            GatewayRsp msgrsp = null;

            msgreq.msgid = "secid_auth_app";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            msgreq.data.put("sid",app.sid);
            msgreq.data.put("app_id",app.appid);
            msgreq.data.put("dev_id",devid(context));
            msgreq.data.put("refuse", refuse ? "1" : "0");

            // Bound credentials are added only when binds is non-null, and missing properties
            // default to "".
            if (binds != null)
            {
                msgreq.data.put("username", binds.getProperty("username", ""));
                msgreq.data.put("password", binds.getProperty("password", ""));
            }

            msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);

            if ((msgrsp.errcode & 0xffff) == 1028)
            {
                if (refreshToken(context, uid).errcode == 0)
                {
                    msgreq.data.put("access_token",session.userinfo.access_token);
                    msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                    msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;

            if (rsp.errcode == 0)
            {
                SPSecIDAuthResult result = new SPSecIDAuthResult();
                // A result object is built only on success. On failure, rsp carries just the
                // errcode.
                result.parse(msgrsp.json);

                rsp.setData(result);
            }

        }

        return rsp;
    }

    public static String secidEncryptBindData(SPSecIDUID uid, String data)
    {
        // Encrypts bind data with the session's sid_pubkey through the native command. It returns
        // "" both when there is no session and when the native call fails.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        if (session != null)
        {
            // The native reply buffer is 64 KiB, so the encrypted JSON must fit within it.
            byte rsp[] = new byte[64 * 1024];
            JSONObject reqjson = new JSONObject();

            SPJSONUtil.put(reqjson, "pubkey",session.userinfo.sid_pubkey);
            SPJSONUtil.put(reqjson, "bind_data",data);

            int errcode = SPLibBridge.exeCmd("secid_encrypt_authinfo",reqjson.toString(), rsp);

            if (errcode == 0)
            {
                reqjson = SPJSONUtil.parseObject(new String(rsp));
                return reqjson.optString("bind_data");
            }
        }

        return "";
    }

    /**
     * 通过备份数据获取绑定授权数据列表.
     * @param password 数据备份时使用的密码
     * @param backupdata 备份数据
     * @return 备份数据列表 List<SPSecIDBindInfo>
     */
    private static SPMsgRsp<List<SPSecIDBindInfo>> secidDecryptBackup(String password, String backupdata)
    {
        // Decrypts a downloaded backup locally with the backup password.
        SPMsgRsp<List<SPSecIDBindInfo>> rsp = new SPMsgRsp<List<SPSecIDBindInfo>>();

        JSONObject reqjson = new JSONObject();

        SPJSONUtil.put(reqjson, "password", password);
        SPJSONUtil.put(reqjson, "backup_data", backupdata);

        byte[] rspbytes = new byte[64 * 1024];
        // The native return code is ignored. Status comes from "_errcode" in the reply JSON.
        SPLibBridge.exeCmd("secid_decrypt_backup", reqjson.toString(), rspbytes);

        JSONObject json = SPJSONUtil.parseObject(new String(rspbytes));

        // A missing "_errcode" defaults to Integer.MAX_VALUE, so a reply without it is treated as
        // a failure.
        rsp.errcode = json.optInt("_errcode", Integer.MAX_VALUE);

        if (rsp.errcode == 0)
        {
            // On success, the decrypted "backup_data" string is parsed into the bind list.
            rsp.setData(SPSecIDBindInfo.parseBackup(json.optString("backup_data")));
        }
        else
        {
            rsp.errmsg = "解密数据失败";
        }

        return rsp;
    }

    /**
     * 备份授权数据到安全门户服务器
     * @param context context
     * @param uid uid
     * @param password 备份密码
     * @param binds 授权数据
     * @return 标准结果返回 {@link SPMsgRsp}
     */
    public static SPMsgRspEmpty secidPutBackup(Context context, SPSecIDUID uid, String password, List<SPSecIDBindInfo> binds)
    {
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();

        // Encrypts the bind list locally with the password and uploads the ciphertext. The
        // plaintext never goes into the gateway request.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        if (session == null)
        {
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            JSONObject reqjson = new JSONObject();

            SPJSONUtil.put(reqjson, "password", password);
            SPJSONUtil.put(reqjson, "backup_data", SPSecIDBindInfo.buildBackup(binds));

            byte[] rspbytes = new byte[64 * 1024];
            SPLibBridge.exeCmd("secid_encrypt_backup", reqjson.toString(), rspbytes);

            JSONObject json = SPJSONUtil.parseObject(new String(rspbytes));

            int errcode = json.optInt("_errcode", Integer.MAX_VALUE);

            // The upload happens only when local encryption reports _errcode 0, and the retry
            // pattern applies to the upload alone.
            if (errcode == 0)
            {
                GatewayRsp msgrsp;
                GatewayReq msgreq = new GatewayReq(0);

                msgreq.msgid = "secid_backup_upload";
                msgreq.data.put("access_token",session.userinfo.access_token);
                msgreq.data.put("refresh_token",session.userinfo.refresh_token);
                msgreq.data.put("backup_data",json.optString("backup_data"));
                msgreq.data.put("dev_id", devid(context));

                msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);

                if ((msgrsp.errcode & 0xffff)== 1028)
                {
                    if (refreshToken(context, uid).errcode == 0)
                    {
                        msgreq.data.put("access_token",session.userinfo.access_token);
                        msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                        msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
                    }
                }

                rsp.errcode = msgrsp.errcode;
            }
        }

        return rsp;
    }

    /**
     * 获取服务器备份的数据并解密
     * @param context context
     * @param password 备份密码
     * @return 备份数据列表
     */
    public static SPMsgRsp<List<SPSecIDBindInfo>> secidGetBackup(Context context, SPSecIDUID uid, String password)
    {
        SPMsgRsp<List<SPSecIDBindInfo>> rsp = new SPMsgRsp<List<SPSecIDBindInfo>>();

        // Downloads the encrypted backup with a refresh-and-retry, then decrypts it with the given
        // password.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        if (session == null)
        {
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            GatewayRsp msgrsp;
            GatewayReq msgreq = new GatewayReq(0);

            msgreq.msgid = "secid_backup_download";
            msgreq.data.put("access_token",session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            msgreq.data.put("dev_id", devid(context));

            msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);

            if ((msgrsp.errcode & 0xffff)== 1028)
            {
                if (refreshToken(context, uid).errcode == 0)
                {
                    msgreq.data.put("access_token",session.userinfo.access_token);
                    msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                    msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;

            if (msgrsp.errcode == 0)
            {
                // On success, rsp is replaced entirely by the decryption result. Its errcode and
                // errmsg then describe decryption, not the download.
                rsp = secidDecryptBackup(password, msgrsp.json.optString("backup_data"));
            }
            else
            {
                rsp.errmsg = "获取备份数据失败";
            }
        }

        return rsp;
    }

    /**
     * 重置SecID服务器登录密码
     * @param context context
     * @param uid uid
     * @param newPass 新密码
     * @param oldPass 旧密码
     * @param verifyCode 由重置密码时自动获取得到的验证码
     * @return 结果返回
     */
    public static SPMsgRspEmpty secidResetPassword(Context context, SPSecIDUID uid, String newPass, String oldPass, String verifyCode)
    {
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();

        // The session is looked up with false as the second argument, so a login that stopped at a
        // non-zero req_code can still reset the password using cahcedUserInfo.
        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,false);

        if (session.cahcedUserInfo == null && session.userinfo == null)
        {
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            GatewayRsp msgrsp;
            GatewayReq msgreq = new GatewayReq(0);

            msgreq.msgid = "secid_reset_password";

            SPSecIDUserInfo userinfo;

            // The pending-login copy takes precedence over the stored session userinfo, and its
            // tokens, req_code, host and port are sent.
            if(session.cahcedUserInfo != null){
                userinfo = session.cahcedUserInfo;
            }else{
                userinfo = session.userinfo;
            }

            msgreq.data.put("access_token",userinfo.access_token);
            msgreq.data.put("refresh_token",userinfo.refresh_token);
            msgreq.data.put("req_code",String.valueOf(userinfo.req_code));
            // Null passwords and an empty verify code are sent as empty strings rather than
            // omitted.
            msgreq.data.put("password_new",newPass == null ? "" : newPass);
            msgreq.data.put("password_old",oldPass == null ? "" : oldPass);
            msgreq.data.put("verify_code",TextUtils.isEmpty(verifyCode) ? "" : verifyCode);

            msgreq.data.put("dev_id", devid(context));

            msgrsp = GatewayBroker.request(msgreq,userinfo.host, userinfo.port);

            // A token refresh is attempted only when the chosen userinfo has req_code 0. A pending
            // login, with a non-zero req_code, is never refreshed.
            if ((msgrsp.errcode & 0xffff)== 1028
                    && userinfo.req_code == 0)
            {
                if (refreshToken(context, uid).errcode == 0)
                {
                    // The resend uses session.userinfo's tokens, host and port, not those of the
                    // cached copy used for the first attempt.
                    msgreq.data.put("access_token",session.userinfo.access_token);
                    msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                    msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;
        }

        return rsp;
    }

    /**
     * 请求应用授权码
     */
    public static SPMsgRsp<String> secidRequestAuthCode(Context context, SPSecIDUID uid, String appid)
    {
        // Requests an auth code for appid with the usual single refresh-and-retry. On success, the
        // code string is returned as the data.
        SPMsgRsp<String> rsp = new SPMsgRsp<String>();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        if (session == null)
        {
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            GatewayRsp msgrsp;
            GatewayReq msgreq = new GatewayReq(0);

            msgreq.msgid = "secid_request_auth_code";
            msgreq.data.put("access_token",session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            msgreq.data.put("app_id",appid);
            msgreq.data.put("dev_id", devid(context));

            msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);

            if ((msgrsp.errcode & 0xffff)== 1028)
            {
                if (refreshToken(context, uid).errcode == 0)
                {
                    msgreq.data.put("access_token",session.userinfo.access_token);
                    msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                    msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;

            if (rsp.errcode == 0)
            {
                // Reads auth_code from the response. startApp can later pass that code to another
                // package under SECID_KEY_AUTH_CODE.
                rsp.setData(msgrsp.json.optString("auth_code"));
            }
        }

        return rsp;
    }

    public static SPMsgRspEmpty secidPushAllows(Context context, SPSecIDUID uid, String pushID, boolean allows)
    {
        // Sends an allow or deny answer, as "1" or "0", for a push identified by pushID, with one
        // refresh-and-retry on 1028.
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);

        if (session == null)
        {
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            GatewayRsp msgrsp;
            GatewayReq msgreq = new GatewayReq(0);

            msgreq.msgid = "secid_push_respond";
            msgreq.data.put("access_token", session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            msgreq.data.put("dev_id", devid(context));
            msgreq.data.put("push_id", pushID);
            msgreq.data.put("allows", allows ? "1" : "0");

            msgrsp = GatewayBroker.request(msgreq, session.userinfo.host, session.userinfo.port);

            if ((msgrsp.errcode & 0xffff)== 1028)
            {
                if (refreshToken(context, uid).errcode == 0)
                {
                    msgreq.data.put("access_token",session.userinfo.access_token);
                    msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                    msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;
        }

        return rsp;
    }

    public static SPMsgRspEmpty secidUnbindDevID(Context context, SPSecIDUID uid, String devid)
    {
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();

        SPSecIDSession session = SPSecIDSessionBox.instance().get(uid,true);
        // An empty target id is rejected with SECID_INVALID_USER, the same code used for a missing
        // session.
        String s = SPStringUtil.opt(devid);

        if (session == null || s.length() < 1)
        {
            rsp.errcode = SECID_INVALID_USER;
        }
        else
        {
            GatewayRsp msgrsp;
            GatewayReq msgreq = new GatewayReq(0);

            msgreq.msgid = "secid_unbind_device";
            msgreq.data.put("access_token",session.userinfo.access_token);
            msgreq.data.put("refresh_token",session.userinfo.refresh_token);
            // dev_id identifies this device as the requester, and dev_id_target is the device to
            // unbind.
            msgreq.data.put("dev_id", devid(context));
            msgreq.data.put("dev_id_target",s);
            msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);

            if ((msgrsp.errcode & 0xffff)== 1028)
            {
                if (refreshToken(context, uid).errcode == 0)
                {
                    msgreq.data.put("access_token",session.userinfo.access_token);
                    msgreq.data.put("refresh_token",session.userinfo.refresh_token);

                    msgrsp = GatewayBroker.request(msgreq,session.userinfo.host, session.userinfo.port);
                }
            }

            rsp.errcode = msgrsp.errcode;
        }

        return rsp;
    }



    /**
     * Puts the auth code into a Bundle under SECID_KEY_AUTH_CODE and hands it to
     * SPIntentUtil.loadApp for the named package.
     */
    public static void startApp(Context context, String pkgname, String authCode)
    {
        Bundle extras = new Bundle();
        extras.putString(SECID_KEY_AUTH_CODE, authCode);

        SPIntentUtil.loadApp(context, pkgname, null, extras);
    }

    /**
     * Receives the result of the asynchronous refreshToken. It is invoked synchronously when the
     * session is missing or offline, and from the gateway broker callback otherwise.
     */
    public static interface SecIDUserinfoCallback
    {
        /**
         * 重新获取用户userinfo的回调方法
         * @param  rsp userinfo
         */
        public void onMsgRspSecIDUserinfo(SPMsgRsp<SPSecIDUserInfo> rsp);
    }
}
