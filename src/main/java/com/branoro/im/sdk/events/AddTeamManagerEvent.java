package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * Managers were added to a team (or adding failed).
 */
public class AddTeamManagerEvent {
    private ResultType resultType;
    private String teamId;
    private String from;
    private String[] uids;
    private String errorCode;
    private String errorMsg;

    public AddTeamManagerEvent(ResultType resultType, String teamId, String from, String[] uids, String errorCode, String errorMsg) {
        this.resultType = resultType;
        this.teamId = teamId;
        this.from = from;
        this.uids = uids;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getFrom() {
        return from;
    }

    public String[] getUids() {
        return uids;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
