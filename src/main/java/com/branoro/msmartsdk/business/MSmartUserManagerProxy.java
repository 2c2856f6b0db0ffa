/*
 * Fronts the user-account API: each public call first validates its arguments, throwing
 * IllegalArgumentException on bad input, then forwards to an MSmartUserManagerImpl instance. When
 * the caller is already on the main thread the call is made directly; otherwise it is posted to
 * the main looper, so the method returns before the wrapped manager runs. Calls that need a
 * session go through checkLogin, which reads the login flag from SDKContext and, when the user is
 * not logged in, reports error 5889 through the callback on the main thread instead of forwarding.
 * getUserID is the only call forwarded with no validation and no thread switch.
 */
package com.branoro.msmartsdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.RegularUtils;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.File;
import com.branoro.msmartsdk.access.Constant;

public class MSmartUserManagerProxy implements MSmartUserManager {

    /**
     * Bound to the main looper when the proxy is built, so posted runnables run on the main thread
     * whichever thread created the proxy.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single delegate, created in the constructor and never replaced; every forwarded call
     * goes to this one instance.
     */
    private final MSmartUserManager mUserManager;

    public MSmartUserManagerProxy() {
        mUserManager = new MSmartUserManagerImpl();
    }

    @Override
    public void getVerifyCodeBySMS(final String mobileNum, final String type, final MSmartCallback callback) {
        // Unlike the other methods, the mobile number is matched by RegularUtils rather than only
        // checked for emptiness, and the exception message echoes the rejected values, so a valid
        // number with an empty type still throws.
        if (!RegularUtils.checkMobileNumber(mobileNum) || TextUtils.isEmpty(type)
                || callback == null) {
            throw new IllegalArgumentException("Illegal params:" + mobileNum + " type:" + type);
        }

        // Direct call on the main thread, posted call otherwise; in the posted case any exception
        // from the delegate is raised on the main thread, not on the caller's thread.
        if(Utils.isMainThread()){
            mUserManager.getVerifyCodeBySMS(mobileNum, type, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.getVerifyCodeBySMS(mobileNum, type, callback);
                }
            });
        }
    }

    @Override
    public void registerWithMobileNum(final String mobileNum, final String pwd, final String verifyCode, final String loginName, final MSmartCallback callback) {
        // loginName is not validated and reaches the delegate unchanged, even when null or empty.
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(pwd)
                || TextUtils.isEmpty(verifyCode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(Utils.isMainThread()){
            mUserManager.registerWithMobileNum(mobileNum, pwd, verifyCode, loginName, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.registerWithMobileNum(mobileNum, pwd, verifyCode, loginName, callback);
                }
            });
        }
    }

    @Override
    public void registerWithEmail(final String email, final String pwd, final String loginName, final MSmartCallback callback) {
        // As with mobile registration, loginName is optional here and is passed through unchecked.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(Utils.isMainThread()){
            mUserManager.registerWithEmail(email, pwd, loginName, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.registerWithEmail(email, pwd, loginName, callback);
                }
            });
        }
    }

    @Override
    public void loginWithAccount(final String loginAccount, final String pwd, final Bundle extra, final MSmartCallback callback) {
        // The extra Bundle is optional and may be null; only the account, password and callback
        // are required.
        if (TextUtils.isEmpty(loginAccount) ||TextUtils.isEmpty(pwd) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(Utils.isMainThread()){
            mUserManager.loginWithAccount(loginAccount, pwd, extra, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.loginWithAccount(loginAccount, pwd, extra, callback);
                }
            });
        }
    }

    @Override
    public void loginWithThirdUser(final String accessToken, final String openId, final int loginSrc, final Bundle extra,
                                   final MSmartDataCallback<Bundle> callback) {
        // loginSrc is forwarded as given, with no range check; extra may be null.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(Utils.isMainThread()){
            mUserManager.loginWithThirdUser(accessToken, openId, loginSrc, extra, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.loginWithThirdUser(accessToken, openId, loginSrc, extra, callback);
                }
            });
        }
    }

    @Override
    public void loginSDKWithAccount(final String loginAccount, final String pwd, final String thirdUserToken, final Bundle extra,
                                    final MSmartDataCallback<Bundle> callback) {
        // Only the account, third-user token and callback are required; pwd is not checked here,
        // unlike loginWithAccount, so it may reach the delegate empty or null.
        if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(thirdUserToken) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(Utils.isMainThread()){
            mUserManager.loginSDKWithAccount(loginAccount, pwd, thirdUserToken, extra, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.loginSDKWithAccount(loginAccount, pwd, thirdUserToken, extra, callback);
                }
            });
        }
    }

    @Override
    public void logout() {
        // Has no callback and no login check, so it is forwarded even when no user is logged in.
        if(Utils.isMainThread()){
            mUserManager.logout();
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.logout();
                }
            });
        }
    }

    @Override
    public String getUserID() {
        // Answers on the caller's thread with whatever the delegate returns at that moment, with
        // no main-thread hop and no login check.
        return mUserManager.getUserID();
    }

    @Override
    public void resetPwdByEmail(final String account, final MSmartCallback callback) {
        // No checkLogin call, so this reset request is forwarded whether or not a user is logged
        // in.
        if (TextUtils.isEmpty(account) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(Utils.isMainThread()){
            mUserManager.resetPwdByEmail(account, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.resetPwdByEmail(account, callback);
                }
            });
        }
    }

    @Override
    public void resetPwdByPhone(final String mobile, final String verifyCode, final String newPwd, final MSmartCallback callback) {
        // Like the email reset, this runs without checkLogin; all three strings must be non-empty.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(newPwd)
                || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if(Utils.isMainThread()){
            mUserManager.resetPwdByPhone(mobile, verifyCode, newPwd, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.resetPwdByPhone(mobile, verifyCode, newPwd, callback);
                }
            });
        }
    }

    @Override
    public void modifyPassword(final String oldPwd, final String newPwd, final MSmartCallback callback) {
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // Arguments are validated before the login check, so bad arguments throw even when logged
        // out; a false result means the error was already sent to the callback and nothing is
        // forwarded.
        if (checkLogin(callback)) {
            if(Utils.isMainThread()){
                mUserManager.modifyPassword(oldPwd, newPwd, callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserManager.modifyPassword(oldPwd, newPwd, callback);
                    }
                });
            }
        }
    }

    @Override
    public void searchUserByAccount(final String userAccount, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(userAccount) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // Same order as modifyPassword: validation throws first, then checkLogin reports a missing
        // session through the callback and stops the call.
        if (checkLogin(callback)) {
            if(Utils.isMainThread()){
                mUserManager.searchUserByAccount(userAccount, callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserManager.searchUserByAccount(userAccount, callback);
                    }
                });
            }
        }
    }

    @Override
    public void modifyUserMobile(final String pwd, final String newMobile, final String verifyCode, final MSmartCallback callback) {
        // Password, new number and verification code must all be non-empty; the new number is not
        // matched against the mobile pattern used by getVerifyCodeBySMS.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(newMobile) ||
                TextUtils.isEmpty(verifyCode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLogin(callback)) {
            if(Utils.isMainThread()){
                mUserManager.modifyUserMobile(pwd, newMobile, verifyCode, callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserManager.modifyUserMobile(pwd, newMobile, verifyCode, callback);
                    }
                });
            }
        }
    }

    @Override
    public void updateUserSession(final MSmartCallback callback) {
        // The callback is the only required argument; the session refresh itself is gated by
        // checkLogin.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLogin(callback)) {
            if(Utils.isMainThread()){
                mUserManager.updateUserSession(callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserManager.updateUserSession(callback);
                    }
                });
            }
        }
    }

    @Override
    public void modifyUserInfo(final String userNickName, final boolean isMale, final String userBirthday,
                               final String userAddress, final String userSign, final String userIntroduction, final MSmartCallback callback) {
        // Only the callback is required; every profile field may be null or empty and is forwarded
        // as given.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLogin(callback)) {
            if(Utils.isMainThread()){
                mUserManager.modifyUserInfo(userNickName, isMale, userBirthday, userAddress, userSign, userIntroduction, callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserManager.modifyUserInfo(userNickName, isMale, userBirthday, userAddress, userSign, userIntroduction, callback);
                    }
                });
            }
        }
    }

    @Override
    public void uploadUserProfilePhoto(final String picPath, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(picPath) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLogin(callback)) {
            // The file checks run after checkLogin, so a logged-out caller gets the 5889 error
            // through the callback rather than an exception, even for a missing file; they also
            // run on the calling thread before any posting.
            File uploadImage = new File(picPath);
            if (!uploadImage.exists()) {
                throw new IllegalArgumentException("File not exists!");
            }

            // File.length() is in bytes, so the limit is compared in bytes; a file whose size
            // equals IMAGE_MAX_SIZE is accepted, one byte more throws.
            if (uploadImage.length() > Constant.IMAGE_MAX_SIZE) {
                throw new IllegalArgumentException("Image size exceeds the maximum!");
            }

            if(Utils.isMainThread()){
                mUserManager.uploadUserProfilePhoto(picPath, callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserManager.uploadUserProfilePhoto(picPath, callback);
                    }
                });
            }
        }
    }

    @Override
    public void updatePushToken(final String pushToken, final MSmartCallback callback) {
        if (TextUtils.isEmpty(pushToken) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLogin(callback)) {
            // Forwarding happens only after the token and callback were checked and the session
            // confirmed.
            if(Utils.isMainThread()){
                mUserManager.updatePushToken(pushToken, callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserManager.updatePushToken(pushToken, callback);
                    }
                });
            }
        }
    }

    @Override
    public void checkOTAFirmware(final String hardwareVer, final MSmartDataCallback<Bundle> callback) {
        // Only hardwareVer is validated; the callback may be null, in which case checkLogin skips
        // the error report when logged out and the delegate receives null when logged in.
        if (TextUtils.isEmpty(hardwareVer)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLogin(callback)) {
            if(Utils.isMainThread()){
                mUserManager.checkOTAFirmware(hardwareVer, callback);
            }else{
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                       mUserManager.checkOTAFirmware(hardwareVer, callback);
                    }
                });
            }
        }
    }

    @Override
    public void loginWithSession(final String appId, final String sdkToken, final String userID, final MSmartCallback callback) {
        // All four values are required; this call does not go through checkLogin, since it
        // supplies the session itself.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sdkToken) || TextUtils.isEmpty(userID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }


        if(Utils.isMainThread()){
            mUserManager.loginWithSession(appId, sdkToken, userID, callback);
        }else{
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mUserManager.loginWithSession(appId, sdkToken, userID, callback);
                }
            });
        }
    }

    /**
     * Returns the SDKContext login flag and, as a side effect, reports error 5889 when it is
     * false; taking MSmartErrorCallback lets both MSmartCallback and MSmartDataCallback users
     * share it.
     */
    private boolean checkLogin(final MSmartErrorCallback callback) {
        boolean isLogined = SDKContext.getInstance().isLogined();
        // The null test matters only for checkOTAFirmware, the one caller that does not reject a
        // null callback beforehand.
        if (!isLogined && null != callback) {
            if(Utils.isMainThread()){
                callback.onError(new MSmartErrorMessage(5889,
                        "User not login, please login first!", null));
            }else{
                // Off the main thread the error is posted, so checkLogin returns false before
                // onError has run and the caller sees the error later on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new MSmartErrorMessage(5889,
                                "User not login, please login first!", null));
                    }
                });
            }
        }

        // The flag read once at the start is returned, so the report and the caller's decision
        // always agree.
        return isLogined;
    }
}
