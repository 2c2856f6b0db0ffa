package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * A bulletin was added to a team (or adding failed).
 */
public class GroupBulletAddEvent {
    private ResultType result;
    private String from;
    private String teamId;
    private BulletinInfo info;
    private String errorCode;
    private String errorMsg;

    public GroupBulletAddEvent(ResultType result, String from, String teamId, BulletinInfo info, String errorCode, String errorMsg) {
        this.result = result;
        this.from = from;
        this.teamId = teamId;
        this.info = info;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ResultType getResult() {
        return result;
    }

    public String getFrom() {
        return from;
    }

    public String getTeamId() {
        return teamId;
    }

    public BulletinInfo getInfo() {
        return info;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
