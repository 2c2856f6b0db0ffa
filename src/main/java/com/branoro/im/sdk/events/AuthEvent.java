package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.AuthType;

/**
 * Connection and login state: the state, plus the error code and text of a failed login or a kick, and who kicked.
 */
public class AuthEvent {
    private AuthType authType;
    private String errorCode;
    private String errorMsg;
    private String from;

    public AuthEvent(AuthType authType, String errorCode, String errorMsg, String from) {
        this.authType = authType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.from = from;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFrom() {
        return from;
    }
}
