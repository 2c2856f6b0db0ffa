package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * The answer to passing an application to join a team.
 */
public class PassTeamApplyEvent {
    private ResultType resultType;
    private String teamId;
    private String errorCode;
    private String errorMsg;

    public PassTeamApplyEvent(ResultType resultType, String teamId, String errorCode, String errorMsg) {
        this.resultType = resultType;
        this.teamId = teamId;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
