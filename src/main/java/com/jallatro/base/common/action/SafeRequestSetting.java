/*
 * Maps the security request ids, covering keys, SMS codes, password checks and image codes, to
 * endpoint URLs relative to the base domain. Ids without a branch are left unchanged.
 */
package com.jallatro.base.common.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.base.db.UserInfoPreferences;

/**
 * 安全框架请求配置类
 */
public class SafeRequestSetting extends RequestSetting {

    public static final int GET_SAFE_KEYS = id();
    public static final int SEND_SMS_CODE_FOR_EDIT_PWD = id();
    public static final int SAFE_CHECK_LOGIN_PWD = id();
    public static final int GET_IMG_CODE_FOR_SMS_CODE = id();
    public static final int GET_IMG_CODE_FOR_LOGIN = id();

    public SafeRequestSetting(int requestId, Object data) {
        super(requestId, data);
    }

    @Override
    public void build(int requestId, Object data) {
        if (requestId == GET_SAFE_KEYS) {
            url("authc-restapi/security/getKeys/default?sourceType=adminapp");
        } else if (requestId == SEND_SMS_CODE_FOR_EDIT_PWD) {
            url("uhomecp-ocm/rest-api/v1/ocm/sms/sendRandomCode");
        } else if (requestId == SAFE_CHECK_LOGIN_PWD) {
            // The user id is read from preferences when the setting is built, so it is the id
            // stored at that moment.
            url("uhomecp-ocm/rest-api/v1/ocm/pwd/checkLoginPwdForApp?userId=" + UserInfoPreferences.getInstance().getUserId());
        } else if (requestId == GET_IMG_CODE_FOR_LOGIN) {
            // Only this request declares a response type: a map with String values, built with
            // getMapType.
            url("authc-restapi/v1/auth/code/getImgCode").dataType(getMapType(String.class));
        } else if (requestId == GET_IMG_CODE_FOR_SMS_CODE) {
            // Both the user id and a Math.random value are appended, so each built URL differs
            // from the previous one.
            url("uhomecp-ocm/rest-api/v1/ocm/captcha/captchaImage?userId=" + UserInfoPreferences.getInstance().getUserId() + "&random=" + Math.random());
        }
    }
}
