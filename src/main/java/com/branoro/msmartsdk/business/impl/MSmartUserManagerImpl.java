/*
 * Implements the SDK's user account operations by sending requests built by a UserRequest and
 * reporting each outcome to the caller's MSmartCallback or MSmartDataCallback. Simple operations
 * submit with an HttpCallback and forward either success or a converted HTTP error. Logins and
 * other multi-step operations run an AsyncTask on the thread-pool executor: they chain requests in
 * doInBackground and report from onPostExecute. A successful login writes the session ID, user ID,
 * a data key and the logged-in flag into the shared SDKContext singleton, then dispatches a
 * login-success event through MSmartEventCenter, which can veto the login. Profile changes also
 * update the current user's row through UserDao when that row exists.
 */
package com.branoro.msmartsdk.business.impl;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.msmartsdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginIDResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginResult;
import com.branoro.msmartsdk.access.cloud.response.UserPicUploadResult;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.b2blibs.data.SharedPreferencesUtils;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.h5.AES128Coder;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.sndecode.MD5Encoder;
import com.branoro.msmartsdk.access.EventCode;

/**
 * MSmartUserManager的默认实现类
 */
public class MSmartUserManagerImpl implements MSmartUserManager {
    /** 日志标签 */
    public static final String TAG = MSmartUserManagerImpl.class.getSimpleName();
    /**
     * SharedPreferences file name and keys used by saveLoginInfo; the account is stored as given,
     * and the password only after AES encoding.
     */
    private static final String KEY_SP_NAME = "login_info";
    private static final String KEY_LOGIN_ACCOUNT = "login_account";
    private static final String KEY_LOGIN_PASSWORD = "login_password";

    /** 用户接口请求对象 */
    private UserRequest mUserRequest = new UserRequest();

    /** 本地用户表操作对象 */
    private UserDao mUserDao = DBManager.getInstance().getUserDao();

    /**
     * Asks the server to send a verification code to mobileNum, with type passed through
     * unchanged. Success only calls onComplete, and a failure response is converted by
     * ConvertUtils into an MSmartErrorMessage.
     */
    @Override
    public void getVerifyCodeBySMS(String mobileNum, String type, final MSmartCallback callback) {
        mUserRequest.getVerifyCodeRequestContext(mobileNum, type).submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * The request builder takes verifyCode and nickName before pwd, which is a different order
     * from this method's parameters, so check the order when changing either signature.
     */
    @Override
    public void registerWithMobileNum(String mobileNum, String pwd, String verifyCode,
                                      String nickName, final MSmartCallback callback) {
        mUserRequest.getMobileRegisterRequestContext(mobileNum,
                verifyCode, nickName, pwd).submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * Email registration with no verification step; the builder again takes nickName before pwd.
     */
    @Override
    public void registerWithEmail(String email, String pwd, String nickName,
                                  final MSmartCallback callback) {
        mUserRequest.getUserEmailRegisterRequestContext(email,
                nickName, pwd).submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * Persists the account in plain form and the password AES-encoded, both in the login_info
     * preference file. The key comes from the app key: MD5Encoder.encode32 hashes it, the result
     * is lower-cased, and its first 16 characters form the key for AES128Coder. The derivation is
     * deterministic, so any code reading the value back must repeat it with the same app key.
     */
    private void saveLoginInfo(String account, String pwd) {
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_LOGIN_ACCOUNT, account);
        String keyStr = SDKContext.getInstance().getAppKey();
        // substring(0, 16) needs a digest of at least 16 characters or it throws
        // StringIndexOutOfBoundsException. toLowerCase makes the key independent of the letter
        // case of the hex digest.
        String loadKey = MD5Encoder.encode32(keyStr).toLowerCase().substring(0, 16);
        String encryPwd = AES128Coder.encode(pwd, loadKey);
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_LOGIN_PASSWORD, encryPwd);
    }

    /**
     * Two-step account login run off the main thread. It first fetches a login ID for the account,
     * then sends the account, password, that login ID and the optional third-device info.
     * doInBackground returns null on success and an error otherwise, and onPostExecute maps null
     * to onComplete.
     */
    @Override
    public void loginWithAccount(String account, String pwd, Bundle thirdDeviceInfo,
                                 final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            protected MSmartErrorMessage doInBackground(Void... voids) {
                // submitRequest(null) passes no callback, and the response is read straight from
                // the returned session. This code therefore relies on the call finishing the
                // request before it returns, which is why it runs inside doInBackground.
                HttpSession<UserLoginIDResult> session1 = mUserRequest.getLoginIdRequestContext(account)
                        .submitRequest(null);
                MSmartErrorMessage error = null;

                if (session1.getResponse().isSuccess()) {
                    // The login ID is input to the second request. If the first step fails, no
                    // second request is sent and the first step's converted error is returned.
                    String loginID = session1.getResponse().getResult().loginId;
                    HttpSession<UserLoginResult> session2 = mUserRequest.getLoginRequestContext(
                            account, pwd, loginID, thirdDeviceInfo).submitRequest(null);
                    HttpResponse<UserLoginResult> response = session2.getResponse();
                    if (response.isSuccess()) {
                        // Session and user ID are stored before the event is dispatched, so they
                        // are already in SDKContext when listeners run. Both are cleared again if
                        // dispatch reports an error.
                        SDKContext.getInstance().setSessionID(response.getResult().sessionId);
                        SDKContext.getInstance().setUserID(response.getResult().userId);
                        UserLoginResult loginResult = response.getResult();
                        // The data key is produced by daesWithKey from the server's access token
                        // and the app key, and is kept in SDKContext.
                        String dataKey = EncodeAndDecodeUtils.getInstance()
                                .daesWithKey(loginResult.accessToken, SDKContext.getInstance().getAppKey());
                        SDKContext.getInstance().setDataKey(dataKey);
                        // 保存登陆信息（在派发登陆成功事件前先保存）
                        saveLoginInfo(account, pwd);

                        // 派发登陆成功事件
                        MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_LOGIN_SUCCESS, "Login success");
                        // The event center's return value decides the outcome. A non-null message
                        // with a non-zero code rolls back the logged-in flag, user ID and session
                        // ID, and that message goes to the caller. A null result or code 0 counts
                        // as success.
                        error = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                        if (error != null && error.getErrorCode() != 0) {
                            SDKContext.getInstance().setLogined(false);
                            SDKContext.getInstance().setUserID(null);
                            SDKContext.getInstance().setSessionID(null);
                        } else { // 登陆成功
                            SDKContext.getInstance().setLogined(true);
                            // A code-0 message is replaced by null because onPostExecute treats
                            // only null as success.
                            error = null;
                        }
                    } else {
                        error = ConvertUtils.getHttpErrorMessage(response);
                    }
                } else {
                    error = ConvertUtils.getHttpErrorMessage(session1.getResponse());
                }

                return error;
            }

            // Runs on the main thread after doInBackground, and calls exactly one of onComplete or
            // onError.
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                // 返回调用者接口
                if (null == error) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of queuing
        // it on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Single-request login with a third-party access token and open ID; platformSource and
     * thirdExtions go into the request unchanged. Unlike loginWithAccount, success is signalled by
     * a message with error code 0 whose extras hold userId, userNickName and loginAccount.
     * onPostExecute tests that code rather than checking for null.
     */
    @Override
    public void loginWithThirdUser(final String accessToken, final String openId
            , final int platformSource
            , final Bundle thirdExtions, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            protected MSmartErrorMessage doInBackground(Void... voids) {
                HttpSession<UserLoginResult> session = mUserRequest.getThirdTokenLoginRequestContext(
                        accessToken, openId, platformSource, thirdExtions).submitRequest(null);
                HttpResponse<UserLoginResult> response = session.getResponse();
                MSmartErrorMessage error;

                if (response.isSuccess()) {
                    LogUtils.i("Login success!");
                    SDKContext.getInstance().setSessionID(response.getResult().sessionId);
                    SDKContext.getInstance().setUserID(response.getResult().userId);
                    UserLoginResult loginResult = response.getResult();
                    String dataKey = EncodeAndDecodeUtils.getInstance()
                            .daesWithKey(loginResult.accessToken, SDKContext.getInstance().getAppKey());
                    SDKContext.getInstance().setDataKey(dataKey);

                    // 派发登陆成功事件
                    LogUtils.i("Login success,dispatch event!");
                    MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_LOGIN_SUCCESS, "Login success");
                    // Same veto rule as in loginWithAccount: a non-zero code from the event center
                    // undoes the login state, and that message is what the caller receives.
                    error = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                    if (error != null && error.getErrorCode() != 0) {
                        SDKContext.getInstance().setLogined(false);
                        SDKContext.getInstance().setUserID(null);
                        SDKContext.getInstance().setSessionID(null);
                    } else {// 登陆成功
                        UserLoginResult userResult = session.getResponse().getResult();
                        //登陆成功返回一些结果
                        error = new MSmartErrorMessage(0);
                        error.setErrorMessage("Login Success!");
                        Bundle extras = new Bundle();
                        extras.putString("userId", userResult.userId);
                        extras.putString("userNickName", userResult.nickname);
                        extras.putString("loginAccount", userResult.email);
                        error.setExtras(extras);
                        SDKContext.getInstance().setLogined(true);
                    }
                } else {
                    error = ConvertUtils.getHttpErrorMessage(response);
                }

                return error;
            }

            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                // 返回调用者接口
                if (0 == error.getErrorCode()) {
                    callback.onComplete((Bundle)error.getExtras());
                } else {
                    callback.onError(error);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow and result convention as loginWithThirdUser, but the single request carries
     * account, password, a token and optional third-party user info. There is no login ID step and
     * no saveLoginInfo call, so nothing is written to the login_info preferences.
     */
    @Override
    public void loginSDKWithAccount(final String account, final String pwd, final String mideaToken, Bundle thirdUserInfo, final MSmartDataCallback<Bundle> callback) {

        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            protected MSmartErrorMessage doInBackground(Void... voids) {

                HttpSession<UserLoginResult> session = mUserRequest.getMideaLoginRequestContext(
                        account, pwd, mideaToken, thirdUserInfo).submitRequest(null);
                HttpResponse<UserLoginResult> response = session.getResponse();
                MSmartErrorMessage error;

                if (response.isSuccess()) {
                    LogUtils.i("Login success!");
                    SDKContext.getInstance().setSessionID(response.getResult().sessionId);
                    SDKContext.getInstance().setUserID(response.getResult().userId);
                    UserLoginResult loginResult = response.getResult();
                    String dataKey = EncodeAndDecodeUtils.getInstance()
                            .daesWithKey(loginResult.accessToken, SDKContext.getInstance().getAppKey());
                    SDKContext.getInstance().setDataKey(dataKey);

                    // 派发登陆成功事件
                    LogUtils.i("Login success,dispatch event!");
                    MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_LOGIN_SUCCESS, "Login success");
                    // A non-zero code from the event center rolls back the logged-in flag, user ID
                    // and session ID. Anything else becomes the code-0 success message below.
                    error = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                    if (error != null && error.getErrorCode() != 0) {
                        SDKContext.getInstance().setLogined(false);
                        SDKContext.getInstance().setUserID(null);
                        SDKContext.getInstance().setSessionID(null);
                    } else {// 登陆成功
                        UserLoginResult userResult = session.getResponse().getResult();
                        //登陆成功返回一些结果
                        error = new MSmartErrorMessage(0);
                        error.setErrorMessage("Login Success!");
                        Bundle extras = new Bundle();
                        extras.putString("userId", userResult.userId);
                        extras.putString("userNickName", userResult.nickname);
                        extras.putString("loginAccount", userResult.email);
                        error.setExtras(extras);
                        SDKContext.getInstance().setLogined(true);
                    }

                } else {
                    error = ConvertUtils.getHttpErrorMessage(response);
                }

                return error;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                // 返回调用者接口
                if (0 == error.getErrorCode()) {
                    callback.onComplete((Bundle)error.getExtras());
                } else {
                    callback.onError(error);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Local state is cleared and a logout-success event is dispatched only after the server
     * replies, whether with success or failure. Until the callback runs, SDKContext still reports
     * the user as logged in. The return value of dispatchInternalEvent is ignored, and no callback
     * reaches the caller.
     */
    @Override
    public void logout() {
        // 无论请求成功与否，都清除本地登陆状态
        mUserRequest.getLogoutRequestContext().submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                SDKContext.getInstance().setLogined(false);
                SDKContext.getInstance().setUserID(null);
                SDKContext.getInstance().setSessionID(null);
                MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_LOGOUT_SUCCESS, "Logout success");
                MSmartEventCenter.getInstance().dispatchInternalEvent(event);
            }

            @Override
            protected void onResponseFailure(HttpResponse<Void> response) {
                // The base class failure handling runs first, then the same clearing and event
                // dispatch as on success.
                super.onResponseFailure(response);
                SDKContext.getInstance().setLogined(false);
                SDKContext.getInstance().setUserID(null);
                SDKContext.getInstance().setSessionID(null);
                MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_LOGOUT_SUCCESS, "Logout success");
                MSmartEventCenter.getInstance().dispatchInternalEvent(event);
            }
        });
    }

    /**
     * Returns the user ID set by the most recent login, or null after logout or a rolled-back
     * login. A value set by loginWithSession is returned as the caller gave it.
     */
    @Override
    public String getUserID() {
        return SDKContext.getInstance().getUserID();
    }

    /**
     * Sends a password reset request for the given email; success carries no data.
     */
    @Override
    public void resetPwdByEmail(String accountEmail, final MSmartCallback callback) {
        mUserRequest.getResetEmailPwdRequestContext(accountEmail).submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                callback.onComplete();
            }

            @Override
            protected void onResponseFailure(HttpResponse<Void> response) {
                // Base failure handling runs before the error is converted and forwarded.
                super.onResponseFailure(response);
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });

    }

    /**
     * Two-step phone reset. The mobile number and the received code are checked first, and the
     * reset ID returned by that check goes into the second request, which sets newPwd. A null
     * result means both steps succeeded.
     */
    @Override
    public void resetPwdByPhone(final String mobile, final String receiveNumber, final String newPwd,
                                final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            // Held as a field of the anonymous task, and read only within doInBackground.
            String resetID;
            protected MSmartErrorMessage doInBackground(Void... voids) {
                HttpSession<ResetMobileVerifyResult> session1 = mUserRequest.
                        getMobileVerifyRequestContext(mobile, receiveNumber).submitRequest(null);

                MSmartErrorMessage error = null;
                if (session1.getResponse().isSuccess()) {
                    resetID = session1.getResponse().getResult().resetId;
                    HttpSession<Void> session2 = mUserRequest.getResetMobilePwdRequestContext(
                            mobile, resetID, newPwd).submitRequest(null);
                    // The second request returns no data, so only its failure produces an error;
                    // on success error stays null.
                    if (!session2.getResponse().isSuccess()) {
                        error = ConvertUtils.getHttpErrorMessage(session2.getResponse());
                    }

                } else {
                    error = ConvertUtils.getHttpErrorMessage(session1.getResponse());
                }

                return error;
            }

            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);

                if (null == error) {
                    callback.onComplete();
                } else {
                    callback.onError(error);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Changes the password on the server given the current one. The SharedPreferences copy written
     * by saveLoginInfo is not touched here.
     */
    @Override
    public void modifyPassword(String srcPwd, String destPwd,
                               final MSmartCallback callback) {
        mUserRequest.getModifyPasswordRequestContext(srcPwd, destPwd).submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * Looks up a user by account and returns the server's UserInfoResult, converted into a Bundle
     * by ConvertUtils.
     */
    @Override
    public void searchUserByAccount(String account, final MSmartDataCallback<Bundle> callback) {
        mUserRequest.getSearchUserAccountRequestContext(account).submitRequest(new HttpCallback<UserInfoResult>() {
            @Override
            protected void onResponseSuccess(HttpResponse<UserInfoResult> response) {
                callback.onComplete(ConvertUtils.convertDataUserBySearchToBundle(response.getResult()));
            }

            @Override
            protected void onResponseFailure(HttpResponse<UserInfoResult> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * After the server accepts the change, the new number is written to the cached row for the
     * current SDKContext user ID. If no row exists, the local update is skipped and the caller
     * still gets onComplete.
     */
    @Override
    public void modifyUserMobile(String userPwd, final String mobile,
                                 String verificationCode, final MSmartCallback callback) {
        mUserRequest.getModifyMobileRequestContext(userPwd, mobile, verificationCode)
                .submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                // 更新本地数据表
                User user = mUserDao.query(SDKContext.getInstance().getUserID());
                if (null != user) {
                    user.setUserMobile(mobile);
                    mUserDao.update(user);
                }

                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * Sends a session update request; the session ID in SDKContext is not changed here, whatever
     * the response.
     */
    @Override
    public void updateUserSession(final MSmartCallback callback) {
        mUserRequest.getUpdateSessionContext().submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * Sends the profile fields and, on success, copies the same values into the current user's
     * cached row if one exists.
     */
    @Override
    public void modifyUserInfo(final String nickName, final boolean boy,
                               final String birthYear,
                               final String address, final String mobile,
                               final String signature, final MSmartCallback callback) {
        mUserRequest.getModifyUserInfoContext(nickName,
                boy, birthYear, address, mobile, signature).submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                // 更新本地数据
                User user = mUserDao.query(SDKContext.getInstance().getUserID());
                if (null != user) {
                    user.setUserNickName(nickName);
                    // true becomes "1" and false becomes "2"; there is no value for an unset sex.
                    user.setUserSex(boy ? "1" : "2");
                    // birthYear is stored as given through setUserAge. mobile goes to the
                    // telephone field, not to the userMobile field that modifyUserMobile sets.
                    user.setUserAge(birthYear);
                    user.setUserAddress(address);
                    user.setUserTelephone(mobile);
                    user.setUserSignature(signature);
                    mUserDao.update(user);
                }

                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * Uploads the image at picPath. On success, the returned profilePicUrl is saved to the cached
     * user row if present and is also returned to the caller in a Bundle under the key
     * profilePicUrl.
     */
    @Override
    public void uploadUserProfilePhoto(String picPath, final MSmartDataCallback<Bundle> callback) {
        mUserRequest.getUploadUserAvatarContext(picPath).submitRequest(new HttpCallback<UserPicUploadResult>() {
            protected void onResponseSuccess(HttpResponse<UserPicUploadResult> response) {
                // 更新本地数据
                User user = mUserDao.query(SDKContext.getInstance().getUserID());
                if (null != user) {
                    user.setUserPicUrl(response.getResult().profilePicUrl);
                    mUserDao.update(user);
                }

                // The Bundle is built and returned even when no cached row was found.
                Bundle data = new Bundle();
                data.putString("profilePicUrl", response.getResult().profilePicUrl);
                callback.onComplete(data);
            }

            protected void onResponseFailure(HttpResponse<UserPicUploadResult> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });
    }

    /**
     * Registers token with the server; nothing is stored locally.
     */
    @Override
    public void updatePushToken(String token, final MSmartCallback callback) {
        mUserRequest.getUpdatePushTokenContext(token).submitRequest(new HttpCallback<Void>() {
            protected void onResponseSuccess(HttpResponse<Void> response) {
                callback.onComplete();
            }

            protected void onResponseFailure(HttpResponse<Void> response) {
                callback.onError(ConvertUtils.getHttpErrorMessage(response));
            }
        });

    }

    /**
     * Queries firmware update information for version. On success, a Bundle holding url and
     * wifi_info is built in doInBackground and passed to onPostExecute through mBundle, because
     * the task's result slot carries only the error.
     */
    @Override
    public void checkOTAFirmware(String version, final MSmartDataCallback<Bundle> callback) {
        LogUtils.d(TAG, "checkOTAFirmware version:" + version);
        AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            Bundle mBundle;
            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<CheckFirmwareResult> session = mUserRequest.getCheckFirmwareContext(version)
                        .submitRequest(null);
                HttpResponse<CheckFirmwareResult> response = session.getResponse();
                if (response.isSuccess()) {
                    CheckFirmwareResult result = response.getResult();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", result.getUrl());
                    bundle.putString("wifi_info", result.getWifiUpdateInfo());
                    mBundle = bundle;
                } else {
                    // Failure returns early and leaves mBundle null, so onError is called instead
                    // of onComplete.
                    return ConvertUtils.getHttpErrorMessage(session.getResponse());
                }
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage error) {
                super.onPostExecute(error);
                if (null == error) {
                    callback.onComplete(mBundle);
                } else {
                    callback.onError(error);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Restores a login from a caller-supplied session ID, access token and user ID without any
     * server request. The values go straight into SDKContext, the data key is derived as in the
     * other logins, and the login-success event is dispatched. The same veto and null-on-success
     * convention as loginWithAccount apply.
     */
    @Override
    public void loginWithSession(final String sessionId, final String accessToken, final String userId, final MSmartCallback callback) {
            AsyncTask<Void, Void, MSmartErrorMessage> task = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            protected MSmartErrorMessage doInBackground(Void... voids) {

                    SDKContext.getInstance().setSessionID(sessionId);
                    SDKContext.getInstance().setUserID(userId);
                    // Although no request is made, this still runs in doInBackground, so the key
                    // derivation and event dispatch happen off the main thread.
                    String dataKey = EncodeAndDecodeUtils.getInstance()
                            .daesWithKey(accessToken, SDKContext.getInstance().getAppKey());
                    SDKContext.getInstance().setDataKey(dataKey);

                    // 派发登陆成功事件
                    MSmartEvent event = new MSmartEvent(EventCode.EVENT_CODE_LOGIN_SUCCESS, "Login success");
                    MSmartErrorMessage error = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                    // A non-zero code from the event center rolls back the values just set from
                    // the caller's arguments.
                    if (error != null && error.getErrorCode() != 0) {
                        SDKContext.getInstance().setLogined(false);
                        SDKContext.getInstance().setUserID(null);
                        SDKContext.getInstance().setSessionID(null);
                    } else {// 登陆成功
                        SDKContext.getInstance().setLogined(true);
                        error = null;
                    }

                return error;
            }

            protected void onPostExecute(MSmartErrorMessage error) {
            super.onPostExecute(error);
            // 返回调用者接口
            if (null == error) {
                callback.onComplete();
            } else {
                callback.onError(error);
            }
            }
        };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
