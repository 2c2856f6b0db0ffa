package com.branoro.im.sdk.model;

import java.util.List;

/**
 * A group with its members, as the group REST service answers.
 */
public class GroupInfo {
    private TeamInfo group;
    private List<Member> members;

    public TeamInfo getGroup() {
        return group;
    }

    public List<Member> getMembers() {
        return members;
    }
}
