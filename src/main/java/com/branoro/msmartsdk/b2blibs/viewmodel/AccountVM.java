/*
 * Keeps one app-wide login state for the account layer and passes account requests to an
 * AccountSLKAdapter. Login, autoLogin and logout change the state and the saved credentials, and
 * adapter events do the same. A successful login saves the account, plus the password encrypted
 * with a key derived from the app key, so autoLogin can replay them later. Registered login
 * listeners hear each login attempt and its result. Logout listeners hear only the logouts
 * reported by the adapter event. initialize must run before any method that uses the adapter or
 * the context.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.data.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.NotifyPushTokenEvent;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.h5.AES128Coder;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.sndecode.MD5Encoder;

import java.io.File;
import java.util.UUID;

// 账号
public class AccountVM {

    private static final String TAG = AccountVM.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the adapter and
     * context stay null until initialize is called.
     */
    private static AccountVM sInstance = new AccountVM();
    private static final String KEY_SP_NAME = "login_info";
    private static final String KEY_LOGIN_ACCOUNT = "login_account";
    private static final String KEY_LOGIN_PASSWORD = "login_password";

    /**
     * Assigned only in initialize; every adapter-backed method throws NullPointerException if
     * called before it.
     */
    private AccountSLKAdapter mAccountSLKAdapter;
    /**
     * Used only by getUUID and as the context passed to loginWithAccount.
     */
    private Context mApplicationContext;
    private volatile boolean isUpdatingLoginAccount;
    /**
     * Written by login, the login callback, logout and the logout event, and read by the
     * isLogin/isLogging/isLogout checks and the login guard.
     */
    private volatile LoginStatus mLoginStatus = LoginStatus.LOGGED_OUT;
    /**
     * Both listener arrays are keyed by listener.hashCode(), not by identity.
     */
    private volatile SparseArray<OnLoginListener> mOnLoginListenerArray = new SparseArray<>();
    private volatile SparseArray<OnLogoutListener> mOnLogOutListenerArray = new SparseArray<>();
    private volatile OnGetVerifyCodeCallBack mOnGetVerifyCodeCallBack;
    private static final int DEFAULT_UPDATE_SESSION_INTERVAL = 30 * 60 * 1000;
    private long mLastUpdateSessionTime; // 上次更新session的时间

    // 登录状态
    private enum LoginStatus {
        LOGGED_OUT,
        LOGGING,
        LOGGED_IN
    }

    public static AccountVM getInstance() {
        return sInstance;
    }

    private AccountVM() {

    }

    public void initialize(Context context) {
        mAccountSLKAdapter = new AccountSLKAdapter();
        mApplicationContext = context;
    }

    // 是否已经登录
    public boolean isLogin() {
        return mLoginStatus == LoginStatus.LOGGED_IN;
    }

    // 是否正在登录
    public boolean isLogging() {
        return mLoginStatus == LoginStatus.LOGGING;
    }

    // 是否登出
    public boolean isLogout() {
        return mLoginStatus == LoginStatus.LOGGED_OUT;
    }

    // 设置状态
    private void setLoginStatus(LoginStatus status) {
        mLoginStatus = status;
    }

    // 获取保存的账号
    private String getSavedAccount() {
        return (String) SharedPreferencesUtils.getInstance().
                getValue(KEY_SP_NAME, KEY_LOGIN_ACCOUNT);
    }

    // 获取保存的密码
    private String getSavedPassword() {
        String encryptPwd = (String) SharedPreferencesUtils.getInstance().getValue(KEY_SP_NAME, KEY_LOGIN_PASSWORD);
        // 加密key取appkey的MD5值（小写）的前16个字符
        String dataKey = MD5Encoder.encode32(SDKContext.getInstance().getAppKey()).toLowerCase().substring(0, 16);
        // Uses the same key derivation as saveLoginInfo and updateLoginPassword, so a value saved
        // under one app key only decodes back to the password with that same app key.
        String password = AES128Coder.decode(encryptPwd, dataKey);
        return password;
    }

    // 保存登录信息
    private void saveLoginInfo(String account, String password) {
        // The account is stored as given, and only the password goes through AES128Coder, so
        // getSavedAccount reads it back without decoding.
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_LOGIN_ACCOUNT, account);
        // 密码加密后保存
        String dataKey = MD5Encoder.encode32(SDKContext.getInstance().getAppKey()).toLowerCase().substring(0, 16);
        String encryptPwd = AES128Coder.encode(password, dataKey);
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_LOGIN_PASSWORD, encryptPwd);
    }

    // 更新登录密码
    private void updateLoginPassword(String password) {
        // 密码加密后保存
        String dataKey = MD5Encoder.encode32(SDKContext.getInstance().getAppKey()).toLowerCase().substring(0, 16);
        // Rewrites only the password entry and leaves the saved account as it is.
        String encryptPwd = AES128Coder.encode(password, dataKey);
        SharedPreferencesUtils.getInstance().setValue(KEY_SP_NAME, KEY_LOGIN_PASSWORD, encryptPwd);
    }

    // 清除登录信息
    private void cleanLoginInfo() {
        HelperLog.d(TAG, "clean login info");
        // Clears the whole "login_info" store, both account and password, so autoLogin throws
        // until the next successful login saves them again.
        SharedPreferencesUtils.getInstance().clear(KEY_SP_NAME);
    }

    /**
     * 登录
     *
     * @param account
     * @param password
     * @param callBack
     */
    public void login(String account, String password, MSmartCallback callBack) {
        // Only LOGGING blocks a new login; calls made while LOGGED_OUT or LOGGED_IN go through. On
        // this early return the callback is never invoked.
        if (mLoginStatus == LoginStatus.LOGGING) {
            HelperLog.e(TAG, "still logging,could not call login()");
            return;
        }
        // The status is set before listeners get onLogging, so a listener sees isLogging() true
        // and any login started meanwhile returns early. The status only leaves LOGGING through
        // the callback built by createLoginCallback.
        setLoginStatus(LoginStatus.LOGGING);
        notifyLogging();
        //pushToken给个默认值
        mAccountSLKAdapter.loginWithAccount(account, password, getUUID(), mApplicationContext,
                createLoginCallback(account, password, callBack));
        // Logged after the adapter call returns, so it marks that the request was handed off, not
        // that login succeeded.
        HelperLog.d(TAG, String.format("start login account = %s", account));
    }

    /**
     * 自动登录
     */
    public void autoLogin(final MSmartCallback callback) {
        // Both values come from the "login_info" store written by saveLoginInfo after the last
        // successful login.
        final String account = getSavedAccount();
        final String password = getSavedPassword();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
            throw new IllegalArgumentException("自动登录失败，请先输入用户名密码登录");

        // The LOGGING guard in login still applies: if a login is already running, this returns
        // silently and callback is never called.
        login(account, password, callback);
    }

    /*
     * 获取设备UUID，作为默认的推送token
     */
    private String getUUID() {
        // The token lives in its own "uuid" preferences file. The first call generates a random
        // UUID and stores it with apply(), which writes asynchronously. Later calls return that
        // same string, so each login through the three-argument overload sends the same default
        // push token.
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(
                "uuid", Context.MODE_PRIVATE);
        String uuidString = sharedPreferences.getString("uuid", "");
        LogUtils.d("getUUID :" + uuidString);
        if (TextUtils.isEmpty(uuidString)) {
            uuidString = UUID.randomUUID().toString();
            LogUtils.d("getUUID randomUUID:" + uuidString);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uuid", uuidString);
            editor.apply();
        }
        return uuidString;
    }

    /**
     * 登录
     *
     * @param account   登录名
     * @param password  密码
     * @param pushToken 推送token
     * @param callBack  结果回调
     */
    public void login(String account, String password, String pushToken, MSmartCallback callBack) {
        // Same guard as the three-argument login: only LOGGING returns early, and the callback
        // is not called.
        if (mLoginStatus == LoginStatus.LOGGING) {
            HelperLog.e(TAG, "still logging,could not call login()");
            return;
        }
        // Same sequence as the three-argument login; only the push token comes from the caller
        // instead of getUUID.
        setLoginStatus(LoginStatus.LOGGING);
        notifyLogging();
        mAccountSLKAdapter.loginWithAccount(account, password, pushToken, mApplicationContext,
                createLoginCallback(account, password, callBack));
        HelperLog.d(TAG, String.format("start login account = %s", account));
    }

    /**
     * Wraps the caller's callback: a successful login sets LOGGED_IN, saves the account and
     * password for autoLogin and tells the login listeners before the caller; a failed one sets
     * LOGGED_OUT and passes the error on the same way.
     */
    private MSmartCallback createLoginCallback(final String account, final String password,
                                               final MSmartCallback callBack) {
        return new MSmartCallback() {
            @Override
            public void onComplete() {
                // Order matters: the status becomes LOGGED_IN and the credentials are saved before
                // listeners run, so a listener that checks isLogin() or calls autoLogin sees the
                // new state. callBack is called without a null check, so it must be non-null.
                setLoginStatus(LoginStatus.LOGGED_IN);
                saveLoginInfo(account, password);
                notifyLoginSuccess();
                callBack.onComplete();
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                // Listeners get an Error built by ErrorCode.createError, while the caller gets the
                // original MSmartErrorMessage.
                setLoginStatus(LoginStatus.LOGGED_OUT);
                notifyLoginFailed(ErrorCode.createError(errMsg));
                callBack.onError(errMsg);
            }
        };
    }

    /**
     * 更新session
     *
     * @param callBack
     */
    public void updateSession(OnAccountCallBack callBack) {
        // A plain pass-through that leaves mLoginStatus unchanged, whatever the result.
        mAccountSLKAdapter.updateSession(callBack);
    }

    /**
     * 更新推送标识
     */
    public void updatePushToken(String pushToken, OnAccountCallBack callBack) {
        // Unlike onEvent(NotifyPushTokenEvent), this forwards the token whether or not the state
        // is LOGGED_IN.
        mAccountSLKAdapter.updatePushToken(pushToken, callBack);
    }

    /**
     * 登出
     *
     * @param needClearLoginInfo 是否需要清除登录信息(账号密码)
     */
    public void logout(boolean needClearLoginInfo) {
        // Credentials are cleared first when asked. Logout listeners are not called on this path;
        // notifyLogout runs only from onEvent(NotifyLogoutEvent).
        HelperLog.d(TAG, String.format("logout,needClearLoginInfo = %s", needClearLoginInfo));
        if (needClearLoginInfo) {
            cleanLoginInfo();
        }
        // The adapter posts no NotifyLogoutEvent for this logout, so the status is set here.
        setLoginStatus(LoginStatus.LOGGED_OUT);
        mAccountSLKAdapter.logout(false);
    }

    /**
     * 邮箱注册
     *
     * @param email
     * @param password
     * @param nickName
     * @param callback
     */
    public void registerWithEmail(String email, String password, String nickName, MSmartCallback callback) {
        HelperLog.d(TAG, String.format("start register with email = %s | nickname = %s | callback = %s",
                email, nickName, callback));
        // Registration does not log in, save credentials or change mLoginStatus.
        mAccountSLKAdapter.registerWithEmail(email, password, nickName, callback);
    }

    /**
     * 注册
     *
     * @param number
     * @param password
     * @param callback
     */
    public void registerWithMobileNumber(String number, String password, String verifyCode, String nickName,
                                         MSmartCallback callback) {
        HelperLog.d(TAG, String.format("start register with mobile = %s | nickname = %s | callback = %s",
                number, nickName, callback));
        mAccountSLKAdapter.registerWithMobileNumber(number, password, verifyCode, nickName, callback);
    }


    /**
     * 获取验证码
     *
     * @param number
     * @param callback
     */
    public void getRegisterVerifyCode(String number, MSmartCallback callback) {
        HelperLog.d(TAG, String.format("start get verifyCode for register number = %s | callback = %s", number, callback));
        mAccountSLKAdapter.getRegisterVerifyCode(number, callback);
    }


    /**
     * 获取修改密码验证码
     *
     * @param number
     * @param callback
     */
    public void getModifyPasswordVerifyCode(String number, MSmartCallback callback) {
        // A plain pass-through with no logging, unlike the register-code request above.
        mAccountSLKAdapter.getModifyPasswordVerifyCode(number, callback);
    }


    /**
     * 搜索用户
     *
     * @param account
     * @param callback
     */
    public void searchUserByAccount(String account, final MSmartDataCallback<Bundle> callback) {
        HelperLog.d(TAG, String.format("start search user info account = %s", account));
        mAccountSLKAdapter.searchUserByAccount(account, callback);
    }


    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param callBack
     */
    public void modifyPassword(String oldPassword, String newPassword, MSmartCallback callBack) {
        HelperLog.d(TAG, String.format("modify password : callback = %s", callBack));
        // Only the server-side password changes here; the password saved for autoLogin is left as
        // it was.
        mAccountSLKAdapter.modifyPassword(oldPassword, newPassword, callBack);
    }


    /**
     * 通过手机号重置密码
     *
     * @param mobile
     * @param newPassword
     * @param callback    回调
     */
    public void resetPwdByPhone(String mobile, String verifyCode, String newPassword, MSmartCallback callback) {
        // Like modifyPassword, this leaves the password saved in "login_info" as it is.
        mAccountSLKAdapter.resetPwdByPhone(mobile, verifyCode, newPassword, callback);
    }


    /**
     * 修改用户信息
     *
     * @param nickName 昵称
     * @param address  地址
     * @param age      年龄
     * @param male     性别 true为男,false为女
     * @param callback 修改结果回调
     */
    public void modifyUserInfo(String nickName, boolean male, String age, String address, MSmartCallback callback) {
        // Arguments go to the adapter in this signature's order: nickName, male, age, address.
        mAccountSLKAdapter.modifyUserInfo(nickName, male, age, address, callback);
    }

    /**
     * 修改头像
     *
     * @param picPath  头像本地路径，不能为null
     * @param callback 结果回调
     */
    public void modifyUserProfilePhoto(String picPath, MSmartDataCallback<Bundle> callback) {
        HelperLog.d(TAG, String.format("modify user profile : picPath = %s", picPath));
        // A null picPath makes new File throw NullPointerException before any upload. For a
        // missing file, length() returns 0, which is only logged; the upload itself goes by path.
        File file = new File(picPath);
        LogUtils.d("modifyUserProfilePhoto" + String.valueOf(file.length()));
        mAccountSLKAdapter.uploadUserProfilePhoto(picPath, callback);

    }


    /**
     * 添加登录侦听器
     *
     * @param listener
     */
    public void addOnLoginListener(OnLoginListener listener) {
        HelperLog.d(TAG, String.format("add listener: %s", listener));
        // Null is ignored. A listener whose hashCode matches one already registered is not added,
        // even if it is a different object.
        if (listener != null && mOnLoginListenerArray.get(listener.hashCode()) == null)
            mOnLoginListenerArray.put(listener.hashCode(), listener);
    }

    /**
     * 移除登录侦听器
     *
     * @param listener
     */
    public void removeOnLoginListener(OnLoginListener listener) {
        HelperLog.i(TAG, String.format("remove listener: %s", listener));
        // Removal goes by hash alone, so it removes whatever listener is stored under that hash.
        if (listener != null && mOnLoginListenerArray.get(listener.hashCode()) != null) {
            mOnLoginListenerArray.remove(listener.hashCode());
        }
    }

    private void notifyLoginSuccess() {
        // SparseArray iterates keys in ascending order, so listeners are called in hashCode order,
        // not in the order they were added. size is read once before the loop.
        for (int i = 0, size = mOnLoginListenerArray.size(); i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogin();
        }
    }

    private void notifyLogging() {
        // Runs from both login overloads right after the status becomes LOGGING.
        for (int i = 0, size = mOnLoginListenerArray.size(); i < size; i++) {
            mOnLoginListenerArray.valueAt(i).onLogging();
        }
    }

    private void notifyLoginFailed(Error error) {
        for (int i = 0, size = mOnLoginListenerArray.size(); i < size; i++) {
            // Runs after the status has been reset to LOGGED_OUT.
            mOnLoginListenerArray.valueAt(i).onError(error);
        }
    }

    /**
     * 添加登出侦听器(被动登出)
     *
     * @param listener
     */
    public void addOnLogoutListener(OnLogoutListener listener) {
        HelperLog.d(TAG, String.format("add listener: %s", listener));
        // Same rules as addOnLoginListener: null and hash duplicates are ignored.
        if (listener != null && mOnLogOutListenerArray.get(listener.hashCode()) == null)
            mOnLogOutListenerArray.put(listener.hashCode(), listener);
    }

    /**
     * 移除登出侦听器
     *
     * @param listener
     */
    public void removeOnLogoutListener(OnLogoutListener listener) {
        HelperLog.i(TAG, String.format("remove listener: %s", listener));
        if (listener != null && mOnLogOutListenerArray.get(listener.hashCode()) != null) {
            mOnLogOutListenerArray.remove(listener.hashCode());
        }
    }

    private void notifyLogout(boolean isKickedOut) {
        // Called only from onEvent(NotifyLogoutEvent), after the status is already LOGGED_OUT.
        for (int i = 0, size = mOnLogOutListenerArray.size(); i < size; i++) {
            mOnLogOutListenerArray.valueAt(i).onLogout(isKickedOut);
        }
    }

    /**
     * 处理推送标识事件，已登录时更新推送token
     *
     * @param event
     */
    public void onEvent(NotifyPushTokenEvent event) {
        HelperLog.d(TAG, String.format("get push token : %s", event.getToken()));
        // Forwards the token only when LOGGED_IN. A token that arrives while logging in or logged
        // out is dropped, not kept for later, and the one-argument update takes no callback.
        if (isLogin()) {
            mAccountSLKAdapter.updatePushToken(event.getToken());
        } else {
            HelperLog.w(TAG, "not logged in,no need to update push token!");
        }
    }

    /**
     * 处理被动登出的事件
     *
     * @param event
     */
    public void onEvent(AccountSLKAdapter.NotifyLogoutEvent event) {
        HelperLog.d(TAG, String.format("get notify logout event : %s", event.toString()));
        // The status is set before listeners run. Credentials are cleared only when kicked out;
        // otherwise they stay so autoLogin can still use them.
        setLoginStatus(LoginStatus.LOGGED_OUT);
        if (event.isKickedOut()) {
            cleanLoginInfo();
        }
        notifyLogout(event.isKickedOut());
    }

    // 登录侦听器
    public interface OnLoginListener {
        /**
         * Called after the status is LOGGED_IN and the credentials are saved, and before the
         * caller's callback.
         */
        void onLogin();

        void onLogging();

        void onError(Error error);
    }

    // 被动登出侦听器
    public interface OnLogoutListener {
        /**
         * @param isKickedOut True-被踢出；False-主动登出
         */
        void onLogout(boolean isKickedOut);
    }

    /**
     * 账号操作结果回调
     */
    public interface OnAccountCallBack {
        /**
         * The result type for updateSession and updatePushToken, which take this interface instead
         * of MSmartCallback.
         */
        void onComplete();

        void onError(Error error);
    }

    /**
     * 获取验证码结果回调
     */
    public interface OnGetVerifyCodeCallBack {
        void onComplete();

        void onError(Error error);
    }

}
