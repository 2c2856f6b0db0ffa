/*
 * Handles account operations (login, registration, SMS verification codes, password reset and
 * change, profile edits and push-token updates) by passing each call to the SDK's user manager. It
 * also reacts to the SDK's repeated-login push by logging the user out. The manager is looked up
 * once in initialize, which the constructor runs, and every public method relies on it. Most
 * methods pass the caller's callback straight through. updateSession and the two-argument
 * updatePushToken wrap it to convert the SDK error, while resetPwdByEmail and the one-argument
 * updatePushToken only log the result.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.b2blibs.common.HelperLog;
import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public class AccountSLKAdapter extends BaseSLKAdapter{
    private static final String TAG = AccountSLKAdapter.class.getSimpleName();

    /**
     * Assigned only in initialize; every method below uses it without a null check.
     */
    private MSmartUserManager mSmartUserManager;
    /**
     * The constructor runs initialize, so the manager is fetched as soon as the adapter is created
     * rather than on first use.
     */
    public AccountSLKAdapter() {
        initialize();
    }

    @Override
    public void initialize() {
        // The base setup runs first, then the manager is fetched by its string key and cast; a
        // manager of another type would fail the cast with ClassCastException.
        super.initialize();
        mSmartUserManager = (MSmartUserManager) MSmartSDK.getInstance()
                .getSDKManager("user_manager");
    }


    //-------------------------------------------------------------------------------------
    //-------------------                    通知类相关                           ------------
    //-------------------------------------------------------------------------------------
    public void logout(boolean isKickedOut) {
        // isKickedOut only changes the log line; the SDK logout call is the same whether the user
        // was kicked out or left on their own.
        HelperLog.d(TAG, String.format("logout: isKickedOut = %s", isKickedOut));

        mSmartUserManager.logout();
    }



    //-------------------------------------------------------------------------------------
    //-------------------                    接收通知回调                         ------------
    //-------------------------------------------------------------------------------------
    @Override
    public void onSDKEventNotify(MSmartEvent mSmartEvent) {
        // Only the repeated-login push is handled here; any other event code falls through the
        // switch and is ignored.
        switch(mSmartEvent.getEventCode()) {
            /**
             * 用户重复登录推送
             * */
            case SLKConst.push.EVENT_CODE_PUSH_USER_LOGIN: {
                HelperLog.i(TAG, String.format("收到用户重复登录推送. event = %s",
                        Util.convertMSmartEventToString(mSmartEvent)));
                // Passes true because this logout comes from a server push and not from the user.
                logout(true);
                break;
            }

        }
    }

    /**
     * Builds the device details sent with each login: the device model, the OS release string and
     * the app version name. appVNum may be null when the version lookup fails.
     */
    private Bundle createLoginExtraBundle(Context context) {
        Bundle extraBundle = new Bundle();
        extraBundle.putString("phoneModel", android.os.Build.MODEL);
        extraBundle.putString("phoneSysVNum", Build.VERSION.RELEASE);
        extraBundle.putString("appVNum", getSoftWareVersion(context));
        return extraBundle;
    }

    private String getSoftWareVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String verionName = null;
        try {
            // Only versionName is read from the result; on NameNotFoundException the error is
            // logged and the method returns null instead of throwing.
            pi = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
            verionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HelperLog.e(e.toString());
        }
        return verionName;
    }

    //-------------------------------------------------------------------------------------
    //-------------------                   登录/注册/找回密码 异步API                  -----------
    //-------------------------------------------------------------------------------------

    /**
     * 根据账号登录
     *
     * @param account  账号
     * @param password 密码
     */
    public void loginWithAccount(String account, String password, String pushToken,
                                 Context context,
                                 MSmartCallback callback) {
        // A new bundle is built for each login, so a push token added below never carries over to
        // a later call.
        Bundle extraBundle = createLoginExtraBundle(context);
        // TextUtils.isEmpty is true for both null and an empty string, so in either case pushToken
        // is left out of the bundle rather than sent as an empty value.
        if (!TextUtils.isEmpty(pushToken)) {
            extraBundle.putString("pushToken", pushToken);
        }
        mSmartUserManager.loginWithAccount(
                account,
                password,
                extraBundle,
                callback);
    }

    /**
     * 更新session
     */
    public void updateSession(AccountVM.OnAccountCallBack callBack) {
        // Wraps the caller's callback. On success the caller is told first and the log line
        // follows. On error the SDK message becomes the library Error with the same error code,
        // sub-code and message.
        mSmartUserManager.updateUserSession(new MSmartCallback() {
            @Override
            public void onComplete() {
                callBack.onComplete();
                HelperLog.i(TAG, "update session success!");
            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                // Error is written fully qualified because the simple name would resolve to
                // java.lang.Error.
                callBack.onError(new com.branoro.msmartsdk.b2blibs.common.Error(mSmartErrorMessage.getErrorCode(),
                        mSmartErrorMessage.getSubErrorCode(),
                        mSmartErrorMessage.getErrorMessage()));
                HelperLog.e(TAG, "update session failed! error = " + mSmartErrorMessage.toString());
            }
        });
    }

    /**
     * 更新推送token
     *
     * @param pushToken 推送token
     */
    public void updatePushToken(String pushToken) {
        // The caller gets no result from this version; success or failure only shows in the log.
        mSmartUserManager.updatePushToken(pushToken, new MSmartCallback() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, " update push token success ");
            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                HelperLog.e(TAG,
                        String.format("update push token failed! error = %s",
                                mSmartErrorMessage.toString()));
            }
        });
    }

    public void updatePushToken(String pushToken, AccountVM.OnAccountCallBack callBack) {
        // Makes the same request as the one-argument version, but logs first and then reports to
        // the caller, converting an SDK error into the library Error type.
        mSmartUserManager.updatePushToken(pushToken, new MSmartCallback() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, " update push token success ");
                callBack.onComplete();
            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                HelperLog.e(TAG,
                        String.format("update push token failed! error = %s",
                                mSmartErrorMessage.toString()));
                callBack.onError(new com.branoro.msmartsdk.b2blibs.common.Error(mSmartErrorMessage.getErrorCode(),
                        mSmartErrorMessage.getSubErrorCode(),
                        mSmartErrorMessage.getErrorMessage()));
            }
        });
    }

    /**
     * 根据邮箱注册账号
     *
     * @param mEmail
     * @param mPassword
     * @param nickName
     */
    public void registerWithEmail(String mEmail, String mPassword, String nickName, MSmartCallback mSmartCallback) {
        mSmartUserManager.registerWithEmail(mEmail, mPassword, nickName, mSmartCallback);
    }

    /**
     * 接口描述：通过手机号注册账号
     *
     * @param mMobileNumber 手机号
     * @param mPassword     密码
     * @param mVerifyCode   验证码
     * @param nickName      昵称
     */
    public void registerWithMobileNumber(String mMobileNumber,
                                         String mPassword,
                                         String mVerifyCode,
                                         String nickName,
                                         MSmartCallback mSmartCallback) {
        // All five arguments, including the verification code, are passed on unchanged with no
        // local checks.
        mSmartUserManager.registerWithMobileNum(mMobileNumber, mPassword, mVerifyCode, nickName, mSmartCallback);
    }

    /**
     * 发送短信验证码到指定手机号上
     *
     * @param mMobileNumber 接受验证码的手机号
     */

    public void getRegisterVerifyCode(String mMobileNumber, MSmartCallback mSmartCallback) {
        // The three verification-code methods call the same SDK method and differ only in this
        // purpose string; the other two pass "2" and "3".
        mSmartUserManager.getVerifyCodeBySMS(mMobileNumber,
                "1",
                mSmartCallback);
    }

    /**
     * 发送短信验证码用于修改密码
     *
     * @param mMobileNumber 接受验证码的手机号
     */
    public void getModifyPasswordVerifyCode(String mMobileNumber, MSmartCallback mSmartCallback) {
        mSmartUserManager.getVerifyCodeBySMS(
                mMobileNumber,
                "2",
                mSmartCallback);
    }

    /**
     * 发送短信验证码用于绑定账号
     *
     * @param mMobileNumber 接受验证码的手机号
     */
    public void getBindAccountVerifyCode(String mMobileNumber, MSmartCallback mSmartCallback) {
        mSmartUserManager.getVerifyCodeBySMS(
                mMobileNumber,
                "3",
                mSmartCallback);
    }

    /**
     * 根据接收的验证码重置登录密码
     *
     * @param mMobileNumber 手机号
     * @param mVerifyCode    接受的验证码
     * @param mNewPassword   新密码
     */

    public void resetPwdByPhone(String mMobileNumber, String mVerifyCode, String mNewPassword, MSmartCallback mSmartCallback) {
        mSmartUserManager.resetPwdByPhone(mMobileNumber, mVerifyCode, mNewPassword, mSmartCallback);
    }

    /**
     * 重置邮箱密码
     *
     * @param mEmailNumber 邮箱
     */
    public void resetPwdByEmail(String mEmailNumber) {
        // Unlike resetPwdByPhone, this takes no callback, so the caller cannot learn whether the
        // reset request worked; the result is only logged.
        mSmartUserManager.resetPwdByEmail(mEmailNumber,
                new MSmartCallback() {
                    @Override
                    public void onComplete() {
                        HelperLog.i(TAG,  "reset password success");
                    }

                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {
                        HelperLog.e(TAG,
                                String.format("reset password failed! error = %s",
                                mSmartErrorMessage.toString()));
                    }
                });
    }


    //-------------------------------------------------------------------------------------
    //-------------------                   账户相关 异步API                  -----------------
    //-------------------------------------------------------------------------------------

    /**
     * 接口描述：根据账号手机号或邮箱查询用户信息
     *
     * @param mAccount 账号邮箱或者手机号
     */

    public void searchUserByAccount(String mAccount, MSmartDataCallback<Bundle> mSmartDataCallback) {
        mSmartUserManager.searchUserByAccount(mAccount, mSmartDataCallback);
    }

    /**
     * 接口描述：修改密码
     *
     * @param mOldPassword 旧密码
     * @param mNewPassword 新密码
     */

    public void modifyPassword(String mOldPassword, String mNewPassword, MSmartCallback mSmartCallback) {
        mSmartUserManager.modifyPassword(mOldPassword, mNewPassword, mSmartCallback);
    }

    /**
     * 接口描述：更改用户基本信息
     *
     * @param nickName   昵称
     * @param isMan      性别
     * @param age        年龄
     * @param address    地址
     */
    public void modifyUserInfo(String nickName,
                               boolean isMan,
                               String age,
                               String address,
                               MSmartCallback mSmartCallback){
        // Only nickname, gender, age and address are offered here; the two remaining SDK
        // parameters are always passed as null.
        mSmartUserManager.modifyUserInfo(nickName, isMan, age, address, null, null, mSmartCallback);
    }

    public void uploadUserProfilePhoto(String mPhotoPath, MSmartDataCallback<Bundle> mSmartDataCallback) {
        // mPhotoPath is passed through unchanged, and the result comes back as a Bundle on the
        // data callback.
        mSmartUserManager.uploadUserProfilePhoto(mPhotoPath, mSmartDataCallback);
    }


    //-------------------------------------------------------------------------------------
    //-------------------                   相关事件                  -----------------------
    //-------------------------------------------------------------------------------------

    /** 注销相关推送 */
    public static class NotifyLogoutEvent {
        private boolean isKickedOut; // 是否被踢

        /**
         * The flag is fixed when the event is built, since there is no setter.
         */
        public NotifyLogoutEvent(boolean isKickedOut) {
            this.isKickedOut = isKickedOut;
        }


        public boolean isKickedOut() {
            return isKickedOut;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotifyLogoutEvent{");
            sb.append(" isKickedOut=").append(isKickedOut).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /** 异步接口 修改用户信息事件 */
    public static class ModifyUserInfoEvent extends BaseAsyncCallBackEvent {
        // 异常相关
        public ModifyUserInfoEvent(int errorCode, String msg) {
            // Every event class in this file passes event code 0, so the event code does not tell
            // them apart. The constructor chosen decides isSuccess: this one gives false and the
            // no-argument one gives true.
            super(errorCode, msg, (long) 0);
        }

        // 正常相关
        public ModifyUserInfoEvent() {
            super((long) 0);
        }

    }

    /** 异步接口 重置密码 */
    public static class ResetPasswordEvent extends BaseAsyncCallBackEvent {
        // 异常
        public ResetPasswordEvent(int errorCode, String msg) {
            super(errorCode, msg, (long) 0);
        }

        // 正常
        public ResetPasswordEvent() {
            super((long) 0);
        }
    }

    public static class ModifyPasswordEvent extends BaseAsyncCallBackEvent {
        private String newPassword;

        // 异常
        public ModifyPasswordEvent(int errorCode, String msg) {
            super(errorCode, msg, (long) 0);
        }

        // 正常
        public ModifyPasswordEvent(String newPassword) {
            // The int 0 widens to long and selects the base success constructor, so isSuccess is
            // true and errorCode stays 0.
            super(0);
            // Only this success constructor stores newPassword; after the error constructor it
            // stays null.
            this.newPassword = newPassword;
        }

        public String getNewPassword() {
            return newPassword;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ModifyPasswordEvent{");
            sb.append(" newPassword='").append(newPassword).append("'").append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /** 异步接口 修改用户头像 */
    public static class ModifyUserProfileEvent extends BaseAsyncCallBackEvent {
        private String picUrl;

        //异常
        public ModifyUserProfileEvent(int errorCode, String errorMessage) {
            // The error version leaves picUrl null.
            super(errorCode, errorMessage, (long) 0);
        }

        // 正常
        public ModifyUserProfileEvent(Bundle data) {
            super(0);
            // data must not be null. Bundle.getString returns null when the key is missing, which
            // leaves picUrl null while the event still reports success.
            picUrl = data.getString("profilePicUrl");
        }

        public String getPicUrl() {
            return picUrl;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ModifyUserPicEvent{");
            sb.append(" picUrl='").append(picUrl).append("'").append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

}
