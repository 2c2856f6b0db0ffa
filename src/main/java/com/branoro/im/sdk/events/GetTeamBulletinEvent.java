package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * The newest bulletin of a team and the bulletin count.
 */
public class GetTeamBulletinEvent {
    private ResultType result;
    private BulletinInfo bulletinInfo;
    private String teamId;
    private int totalCount;
    private String errorCode;
    private String errorMsg;

    public GetTeamBulletinEvent(ResultType result, BulletinInfo bulletinInfo, String teamId, int totalCount, String errorCode, String errorMsg) {
        this.result = result;
        this.bulletinInfo = bulletinInfo;
        this.teamId = teamId;
        this.totalCount = totalCount;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ResultType getResult() {
        return result;
    }

    public BulletinInfo getBulletinInfo() {
        return bulletinInfo;
    }

    public String getTeamId() {
        return teamId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
