package com.branoro.im.sdk.model;

import java.util.List;

/**
 * The members of a team as stored on this device.
 */
public class LocalGroupMemberInfo {
    private final int count;
    private final List<Member> members;

    public LocalGroupMemberInfo(int count, List<Member> members) {
        this.count = count;
        this.members = members;
    }

    public int getCount() {
        return count;
    }

    public List<Member> getMembers() {
        return members;
    }
}
