/*
 * Request model pairing a string id with the Member details to update, held in plain fields with
 * accessors and no checks.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.model.Member;

public class UpdateTeamMemberInfoReq {
    private String id;
    private Member memberinfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Member getMemberinfo() {
        return memberinfo;
    }

    public void setMemberinfo(Member memberinfo) {
        this.memberinfo = memberinfo;
    }
}
