/*
 * Pairs an ObjString value with a Member for one group member; both fields are plain holders set
 * and read through accessors, with no checks or defaults.
 */
package com.branoro.im.sdk.model;

import com.branoro.common.sdk.model.ObjString;

public class GroupMemberInfo {
    private ObjString empDto;
    private Member groupMember;

    public ObjString getEmpDto() {
        return empDto;
    }

    public void setEmpDto(ObjString empDto) {
        this.empDto = empDto;
    }

    public Member getGroupMember() {
        return groupMember;
    }

    public void setGroupMember(Member groupMember) {
        this.groupMember = groupMember;
    }
}
