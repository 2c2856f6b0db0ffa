/*
 * Builds the HTTP requests for user account operations (verification codes, registration, login,
 * logout, profile, password and mobile changes, push tokens, avatar upload and firmware checks).
 * Each operation comes as a pair of methods. The request builder takes a base request for an
 * endpoint path from one of the inherited factories and adds that endpoint's parameters. The
 * matching context method wraps that request, a JsonResolver typed to the expected result class,
 * and the inherited HTTP_METHOD into a RequestContext for the caller to run. Password values are
 * hashed or encrypted before being added, using the inherited mAppKey, mAppID, mClientType and the
 * data key held by mSDKContext.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.msmartsdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginIDResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginResult;
import com.branoro.msmartsdk.access.cloud.response.UserPicUploadResult;
import com.branoro.msmartsdk.access.common.RegularUtils;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.io.File;

/**
 * Endpoints that register, log in or reset a password start from getBaseUnLoginRequest. Logout,
 * profile, password and mobile changes, search, session, push token, avatar and firmware endpoints
 * start from getBaseLoginedRequest. Only the verification-code request uses getBaseRequest, and it
 * adds appId itself.
 */
public class UserRequest extends BaseRequest implements ServerApiUrls.UserApiUrls {

    /**
     * Sent as pushType both by getLoginRequest and by getUpdatePushToken, so both calls report the
     * same value.
     */
    public static final String PUSH_TYPE = "1";

    public RequestContext<Void> getVerifyCodeRequestContext(String mobile, String smsType) {
        HttpRequest request = getVerifyCodeRequest(mobile, smsType);
        // Typing the resolver with Void means the context yields no typed result object; callers
        // of these contexts only learn whether the call went through.
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getVerifyCodeRequest(String mobile, String smsType) {
        // Uses the plain base request, unlike the other pre-login builders, and adds appId by
        // hand. smsType is forwarded unchanged as "type".
        HttpRequest request = getBaseRequest("user/mobile/verify/get");
        request.addRequestParam("appId", mAppID);
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("type", smsType);
        return request;
    }

    public RequestContext<Void> getMobileRegisterRequestContext(String mobile, String verifyCode, String nickName, String password) {
        HttpRequest request = getMobileRegisterRequest(mobile, verifyCode, nickName, password);
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getMobileRegisterRequest(String mobile, String verifyCode, String nickName, String password) {
        HttpRequest request = getBaseUnLoginRequest("user/mobile/register");
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("verifyCode", verifyCode);
        // TextUtils.isEmpty is true for both null and "", so an absent nickname drops the key
        // entirely instead of sending a blank value.
        if (!TextUtils.isEmpty(nickName)) {
            request.addRequestParam("nickname", nickName);
        }
        // The same password goes out in two derived forms: a SHA-256 value under "password" and a
        // double MD5 under "iampwd".
        String webPWD = SecurityUtils.encodeSHA256(password);
        request.addRequestParam("password", webPWD);
        // The second encodeMD5 hashes the string returned by the first, giving MD5(MD5(password)),
        // so the two calls must stay in this order.
        String md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Password);
        request.addRequestParam("iampwd", md5Password);
        return request;
    }

    public RequestContext<Void> getUserEmailRegisterRequestContext(String email, String nickName, String password) {
        HttpRequest request = getUserEmailRegisterRequest(email, nickName, password);
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getUserEmailRegisterRequest(String email, String nickName, String password) {
        HttpRequest request = getBaseUnLoginRequest("user/email/register");
        request.addRequestParam("email", email);
        if (!TextUtils.isEmpty(nickName)) {
            request.addRequestParam("nickname", nickName);
        }
        // The password derivation is the same as in getMobileRegisterRequest. Only the identity
        // fields differ: an email here, instead of a mobile number plus verification code.
        String webPWD = SecurityUtils.encodeSHA256(password);
        request.addRequestParam("password", webPWD);
        String md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Password);
        request.addRequestParam("iampwd", md5Password);
        return request;
    }

    public RequestContext<Void> getUserMobileRegisterMideaRequestContext(String account, String password, String nickname, String token) {
        HttpRequest request = getUserMobileRegisterMideaRequest(account, password, nickname, token);
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getUserMobileRegisterMideaRequest(String account, String password, String nickname, String token) {
        // Unlike the other register builders, nickname is added even when empty, and the account
        // is split into mobile or email only after the password fields.
        HttpRequest request = getBaseUnLoginRequest("midea/user/register");
        String webPWD = SecurityUtils.encodeSHA256(password);
        request.addRequestParam("password", webPWD);
        String md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Password);
        request.addRequestParam("iampwd", md5Password);
        request.addRequestParam("nickname", nickname);
        request.addRequestParam("token", token);
        // RegularUtils.checkMobileNumber picks the key. A string it accepts is sent as "mobile",
        // and anything it rejects is sent as "email" with no further check.
        if (RegularUtils.checkMobileNumber(account)) {
            request.addRequestParam("mobile", account);
        } else {
            request.addRequestParam("email", account);
        }
        return request;
    }

    public RequestContext<UserLoginIDResult> getLoginIdRequestContext(String loginAccount) {
        HttpRequest request = getLoginIdRequest(loginAccount);
        HttpResultResolver<UserLoginIDResult> resultResolver = new JsonResolver<>(UserLoginIDResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    /**
     * Sends the account together with clientType. getLoginRequest needs a loginId for both of its
     * password derivations, so a password login flow must obtain one before building that request.
     */
    public HttpRequest getLoginIdRequest(String loginAccount) {
        HttpRequest request = getBaseUnLoginRequest("user/login/id/get");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("loginAccount", loginAccount);
        return request;
    }

    public RequestContext<UserLoginResult> getLoginRequestContext(String account, String password, String loginId, Bundle extraParams) {
        HttpRequest request = getLoginRequest(account, password, loginId, extraParams);
        HttpResultResolver<UserLoginResult> resultResolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getLoginRequest(String account, String password, String loginId, Bundle extraParams) {
        // Starts empty so that a missing Bundle, a missing key, or a null value all reach the
        // isEmpty check below and end up as the literal "false".
        String pushToken = "";
        if (extraParams != null) {
            if (extraParams.containsKey("pushToken")) {
                pushToken = extraParams.getString("pushToken");
            }
        }
        HttpRequest request = getBaseUnLoginRequest("user/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("loginAccount", account);
        // Unlike the register builders, the SHA-256 form here also mixes in loginId and mAppKey,
        // so the same password yields a different value for a different loginId.
        String sha256Password = SecurityUtils.encodeSHA256Ex(password, loginId, mAppKey);
        request.addRequestParam("password", sha256Password);
        request.addRequestParam("pushType", PUSH_TYPE);
        // An absent token is sent as the string "false" rather than omitted, so the pushToken key
        // is always present on login.
        if (TextUtils.isEmpty(pushToken)) {
            request.addRequestParam("pushToken", "false");
        } else {
            request.addRequestParam("pushToken", pushToken);
        }
        // iampwd is built in three steps: MD5 twice, then encodePasswordAfterSHA256 with the same
        // loginId and mAppKey used for the password field. The outer step must come last.
        String md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        md5Password = EncodeAndDecodeUtils.getInstance().encodeMD5(md5Password);
        md5Password = SecurityUtils.encodePasswordAfterSHA256(md5Password, loginId, mAppKey);
        request.addRequestParam("iampwd", md5Password);

        // Every extra key is copied as its own parameter after the fixed ones. Values are read
        // with Bundle.getString, which gives null for a key whose value is not a String.
        if(extraParams != null && extraParams.size() > 0) {
            for (String key : extraParams.keySet()) {
                request.addRequestParam(key, extraParams.getString(key));
            }
        }
        return request;
    }

    public RequestContext<UserLoginResult> getMideaTokenLoginRequestContext(String account, String midToken) {
        HttpRequest request = getMideaTokenLoginRequest(account, midToken);
        HttpResultResolver<UserLoginResult> resultResolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    /**
     * Token-based login sends no password, only clientType, the token, and the account under
     * "mobile" or "email" as chosen by checkMobileNumber.
     */
    public HttpRequest getMideaTokenLoginRequest(String account, String midToken) {
        HttpRequest request = getBaseUnLoginRequest("midea/user/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("token", midToken);
        if (RegularUtils.checkMobileNumber(account)) {
            request.addRequestParam("mobile", account);
        } else {
            request.addRequestParam("email", account);
        }
        return request;
    }

    public RequestContext<UserLoginResult> getThirdTokenLoginRequestContext(String tAccessToken, String thirdUID, int src, Bundle extraParams) {
        HttpRequest request = getThirdTokenLoginRequest(tAccessToken, thirdUID, src, extraParams);
        HttpResultResolver<UserLoginResult> resultResolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getThirdTokenLoginRequest(String tAccessToken, String thirdUID, int src, Bundle extraParams) {
        HttpRequest request = getBaseUnLoginRequest("user/third/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("tAccessToken", tAccessToken);
        // The third-party user id is encrypted with eaesWithKey using mAppKey, while the access
        // token is sent as given.
        request.addRequestParam("thirdUID", EncodeAndDecodeUtils.getInstance().eaesWithKey(thirdUID, mAppKey));
        // src is sent as its decimal string, for example 2 becomes "2".
        request.addRequestParam("src", Integer.toString(src));
        if(extraParams != null && extraParams.size() > 0) {
            for (String key : extraParams.keySet()) {
                request.addRequestParam(key, extraParams.getString(key));
            }
        }
        return request;
    }

    public RequestContext<UserLoginResult> getMideaLoginRequestContext(String account, String password, String token, Bundle extraParams) {
        HttpRequest request = getMideaLoginRequest(account, password, token, extraParams);
        HttpResultResolver<UserLoginResult> resultResolver = new JsonResolver<>(UserLoginResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    /**
     * Uses the same endpoint path and mobile-or-email split as the token-only login builder above.
     * The difference is that it forwards every entry of extraParams through getString.
     */
    public HttpRequest getMideaLoginRequest(String account, String password, String token, Bundle extraParams) {
        HttpRequest request = getBaseUnLoginRequest("midea/user/login");
        request.addRequestParam("clientType", mClientType);
        request.addRequestParam("token", token);
        if (RegularUtils.checkMobileNumber(account)) {
            request.addRequestParam("mobile", account);
        } else {
            request.addRequestParam("email", account);
        }

        if(extraParams != null && extraParams.size() > 0) {
            for (String key : extraParams.keySet()) {
                request.addRequestParam(key, extraParams.getString(key));
            }
        }
        return request;
    }

    /**
     * The logout request carries no parameters of its own; everything comes from the logged-in
     * base request.
     */
    public RequestContext<Void> getLogoutRequestContext() {
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getLogoutRequest(), resultResolver, HTTP_METHOD);
    }

    public HttpRequest getLogoutRequest() {
        return getBaseLoginedRequest("user/logout");
    }

    /**
     * The response is mapped into UserInfoResult by JsonResolver.
     */
    public RequestContext<UserInfoResult> getUserInfoRequestContext() {
        HttpResultResolver<UserInfoResult> resultResolver = new JsonResolver<>(UserInfoResult.class);
        return new RequestContext<>(getUserInfoRequest(), resultResolver, HTTP_METHOD);
    }

    public HttpRequest getUserInfoRequest() {
        return getBaseLoginedRequest("user/info/get");
    }

    public RequestContext<Void> getResetEmailPwdRequestContext(String email) {
        HttpRequest request = getResetEmailPwdRequest(email);
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    /**
     * The email is sent under "loginAccount", the same key used by login and account search, not
     * under "email".
     */
    public HttpRequest getResetEmailPwdRequest(String email) {
        HttpRequest request = getBaseUnLoginRequest("user/password/email/reset");
        request.addRequestParam("loginAccount", email);
        return request;
    }

    public RequestContext<ResetMobileVerifyResult> getMobileVerifyRequestContext(String mobile, String verify) {
        HttpRequest request = getMobileVerifyRequest(mobile, verify);
        HttpResultResolver<ResetMobileVerifyResult> resultResolver = new JsonResolver<>(ResetMobileVerifyResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    /**
     * Sends only the mobile number and the code. No password is involved at this step.
     */
    public HttpRequest getMobileVerifyRequest(String mobile, String verify) {
        HttpRequest request = getBaseUnLoginRequest("user/reset/mobile/verify");
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("verifyCode", verify);
        return request;
    }

    public RequestContext<Void> getResetMobilePwdRequestContext(String mobile, String resetId, String password) {
        HttpRequest request = getResetMobilePwdRequest(mobile, resetId, password);
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getResetMobilePwdRequest(String mobile, String resetId, String password) {
        HttpRequest request = getBaseUnLoginRequest("user/password/mobile/reset");
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("resetId", resetId);
        // Same two derivations as registration: SHA-256 as "password" and MD5(MD5(password)) as
        // "iampwd", with no loginId or app key mixed in.
        String webPWD = SecurityUtils.encodeSHA256(password);
        request.addRequestParam("password", webPWD);
        String md5 = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        String md5Two = EncodeAndDecodeUtils.getInstance().encodeMD5(md5);
        request.addRequestParam("iampwd", md5Two);
        return request;
    }

    public RequestContext<Void> getModifyPasswordRequestContext(String oldPassword, String newPassword) {
        HttpRequest request = getModifyPasswordRequest(oldPassword, newPassword);
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getModifyPasswordRequest(String oldPassword, String newPassword) {
        HttpRequest request = getBaseLoginedRequest("user/password/modify");
        // Both old and new passwords are encrypted with encodeAES128Ex under the data key read
        // from mSDKContext each time this runs.
        String oldPwd = SecurityUtils.encodeAES128Ex(oldPassword, mSDKContext.getDataKey());
        request.addRequestParam("oldPassword", oldPwd);
        String newPwd = SecurityUtils.encodeAES128Ex(newPassword, mSDKContext.getDataKey());
        request.addRequestParam("newPassword", newPwd);
        // newIampwd chains double MD5 of the new password into the plain encodeAES128 variant
        // rather than the Ex one, under the same data key.
        String middlePwd = EncodeAndDecodeUtils.getInstance().encodeMD5(newPassword);
        middlePwd = EncodeAndDecodeUtils.getInstance().encodeMD5(middlePwd);
        String newImPwd = SecurityUtils.encodeAES128(middlePwd, mSDKContext.getDataKey());
        request.addRequestParam("newIampwd", newImPwd);
        return request;
    }

    public RequestContext<UserInfoResult> getSearchUserAccountRequestContext(String account) {
        HttpRequest request = getSearchUserAccountRequest(account);
        HttpResultResolver<UserInfoResult> resultResolver = new JsonResolver<>(UserInfoResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getSearchUserAccountRequest(String account) {
        // The account string is sent as "loginAccount", and a match is mapped into UserInfoResult.
        HttpRequest request = getBaseLoginedRequest("user/account/search");
        request.addRequestParam("loginAccount", account);
        return request;
    }

    public RequestContext<Void> getModifyMobileRequestContext(String password, String mobile, String code) {
        HttpRequest request = getModifyMobileRequest(password, mobile, code);
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    public HttpRequest getModifyMobileRequest(String password, String mobile, String code) {
        HttpRequest request = getBaseLoginedRequest("user/mobile/modify");
        // middlePwd is reused. It first holds the AES value, which must be added as "password"
        // before it is overwritten by the MD5 chain that becomes "iampwd".
        String middlePwd = SecurityUtils.encodeAES128Ex(password, mSDKContext.getDataKey());
        request.addRequestParam("password", middlePwd);
        middlePwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        middlePwd = EncodeAndDecodeUtils.getInstance().encodeMD5(middlePwd);
        String newImPwd = SecurityUtils.encodeAES128(middlePwd, mSDKContext.getDataKey());
        request.addRequestParam("iampwd", newImPwd);
        request.addRequestParam("newMobile", mobile);
        request.addRequestParam("verifyCode", code);
        return request;
    }

    public RequestContext<Void> getUpdateSessionContext() {
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getUpdateSession(), resultResolver, HTTP_METHOD);
    }

    public HttpRequest getUpdateSession() {
        // Session update sends no parameters beyond those of the logged-in base request.
        return getBaseLoginedRequest("user/session/update");
    }

    public RequestContext<Void> getUpdatePushTokenContext(String pushToken) {
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getUpdatePushToken(pushToken), resultResolver, HTTP_METHOD);
    }

    public HttpRequest getUpdatePushToken(String pushToken) {
        HttpRequest request = getBaseLoginedRequest("user/push/token/update");
        // Unlike getLoginRequest, an empty or null token is passed through here as given, with no
        // "false" substitute.
        request.addRequestParam("pushToken", pushToken);
        request.addRequestParam("pushType", PUSH_TYPE);
        return request;
    }

    public RequestContext<UserPicUploadResult> getUploadUserAvatarContext(String path) {
        HttpResultResolver<UserPicUploadResult> resultResolver = new JsonResolver<>(UserPicUploadResult.class);
        return new RequestContext<>(getUploadUserAvatar(path), resultResolver, HTTP_METHOD);
    }

    public HttpRequest getUploadUserAvatar(String path) {
        HttpRequest request = getBaseLoginedRequest("user/profile/pic/upload");
        // The file is attached under the "pic" key. new File does not check that the path exists,
        // and a null path throws NullPointerException at this line.
        request.addRequestFileParam("pic", new File(path));
        return request;
    }

    public RequestContext<Void> getModifyUserInfoContext(String nickName, boolean sexIsBoy, String age, String address, String phone, String signature) {
        HttpResultResolver<Void> resultResolver = new JsonResolver<>(Void.class);
        return new RequestContext<>(getModifyUserInfo(nickName, sexIsBoy, age, address, phone, signature), resultResolver, HTTP_METHOD);
    }

    /**
     * Optional text fields are added only when non-empty. sex is always sent, mapped from the
     * boolean: true gives "1" and false gives "2".
     */
    public HttpRequest getModifyUserInfo(String nickName, boolean sex, String age, String address, String phone, String signature) {
        HttpRequest request = getBaseLoginedRequest("user/info/modify");
        if (!TextUtils.isEmpty(nickName))
            request.addRequestParam("nickname", nickName);

        if(sex)
            request.addRequestParam("sex", "1");
        else
            request.addRequestParam("sex", "2");

        if(!TextUtils.isEmpty(age))
            request.addRequestParam("age", age);

        if (!TextUtils.isEmpty(address))
            request.addRequestParam("address", address);

        if (!TextUtils.isEmpty(phone))
            request.addRequestParam("phone", phone);

        if (!TextUtils.isEmpty(signature))
            request.addRequestParam("signature", signature);
        return request;
    }

    public RequestContext<CheckFirmwareResult> getCheckFirmwareContext(String version) {
        HttpRequest request = getCheckFirmware(version);
        HttpResultResolver<CheckFirmwareResult> resultResolver = new JsonResolver<>(CheckFirmwareResult.class);
        return new RequestContext<>(request, resultResolver, HTTP_METHOD);
    }

    /**
     * Private, so it is reached only through getCheckFirmwareContext. The version is sent under
     * "wifiVersion" on an endpoint path outside the user group.
     */
    private HttpRequest getCheckFirmware(String version) {
        HttpRequest request = getBaseLoginedRequest("appliance/wifi/update/check");
        request.addRequestParam("wifiVersion", version);
        return request;
    }
}
