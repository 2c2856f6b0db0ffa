package com.branoro.im.sdk.events;

/**
 * Loading the team list failed.
 */
public class TeamLoadedFailedEvent {
    private String errorCode;
    private String errorMsg;

    public TeamLoadedFailedEvent(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
