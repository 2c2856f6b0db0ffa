package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.List;

/**
 * 用户管理：注册、登录、会话、资料
 */
public interface MSmartUserManager {

    void getVerifyCodeBySMS(String mobileNum, String type, MSmartCallback callback);

    void registerWithMobileNum(String mobileNum, String pwd, String verifyCode, String loginName, MSmartCallback callback);

    void registerWithEmail(String email, String pwd, String loginName, MSmartCallback callback);

    void loginWithAccount(String loginAccount, String pwd, Bundle extra, MSmartCallback callback);

    void loginWithThirdUser(String accessToken, String openId, int loginSrc, Bundle extra, MSmartDataCallback<Bundle> callback);

    void loginSDKWithAccount(String loginAccount, String pwd, String thirdUserToken, Bundle extra, MSmartDataCallback<Bundle> callback);

    void logout();

    String getUserID();

    void resetPwdByEmail(String account, MSmartCallback callback);

    void resetPwdByPhone(String mobile, String verifyCode, String newPwd, MSmartCallback callback);

    void modifyPassword(String oldPwd, String newPwd, MSmartCallback callback);

    void searchUserByAccount(String userAccount, MSmartDataCallback<Bundle> callback);

    void modifyUserMobile(String pwd, String newMobile, String verifyCode, MSmartCallback callback);

    void updateUserSession(MSmartCallback callback);

    void modifyUserInfo(String userNickName, boolean isMale, String userBirthday, String userAddress, String userSign, String userIntroduction, MSmartCallback callback);

    void uploadUserProfilePhoto(String picPath, MSmartDataCallback<Bundle> callback);

    void updatePushToken(String pushToken, MSmartCallback callback);

    void checkOTAFirmware(String hardwareVer, MSmartDataCallback<Bundle> callback);

    void loginWithSession(String appId, String sdkToken, String userID, MSmartCallback callback);
}
