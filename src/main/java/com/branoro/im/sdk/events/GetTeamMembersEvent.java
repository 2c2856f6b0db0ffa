package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.type.ResultType;

/**
 * The answer to a team members request.
 */
public class GetTeamMembersEvent {
    private ResultType result;
    private MemberList memberList;
    private String errorCode;
    private String errorMsg;

    public GetTeamMembersEvent(ResultType result, MemberList memberList, String errorCode, String errorMsg) {
        this.result = result;
        this.memberList = memberList;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ResultType getResult() {
        return result;
    }

    public MemberList getMemberList() {
        return memberList;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
