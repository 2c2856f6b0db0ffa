package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * The answer to a team information request.
 */
public class GetTeamInfoEvent {
    private ResultType result;
    private TeamInfo teamInfo;
    private String errorCode;
    private String errorMsg;

    public GetTeamInfoEvent(ResultType result, TeamInfo teamInfo, String errorCode, String errorMsg) {
        this.result = result;
        this.teamInfo = teamInfo;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ResultType getResult() {
        return result;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
