package com.branoro.bean;

import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.events.AuthEvent;
import com.solrorix.dc.R;

/**
 * The text shown for a failed login or kick, and for an error of the IM server.
 */
public class ErrorTipBean {

    private ErrorTipBean() {
    }

    public static String getAuthErrMsg(AuthEvent event) {
        if (event == null) {
            return getString(R.string.error_login_failed_tip);
        }
        switch (event.getAuthType()) {
            case KICKED:
                return TextUtils.isEmpty(event.getErrorMsg()) ? getString(R.string.error_kicked_tip) : event.getErrorMsg();
            case LOGIN_FAILED:
                return getErrorMsg(event.getErrorCode(), event.getErrorMsg());
            default:
                return getString(R.string.error_login_failed_tip);
        }
    }

    /** The server's message, or a general one with the code when it sent none. */
    public static String getErrorMsg(String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        return TextUtils.isEmpty(errorCode) ? getString(R.string.error_login_failed_tip)
                : getString(R.string.error_code_tip, errorCode);
    }

    private static String getString(int id, Object... args) {
        return CommonApplication.getAppContext().getString(id, args);
    }
}
