/*
 * Carries a list of UserIdentifierInfo set only in the constructor; no setter exists, so the field
 * never changes afterward.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.UserIdentifierInfo;

import java.util.List;

public class SelectGroupCallEvent {
    //群视频选择人员
    private List<UserIdentifierInfo> groupCallMemberList;

    public SelectGroupCallEvent(List<UserIdentifierInfo> list) {
        this.groupCallMemberList = list;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to that list shows up for every
     * later reader.
     */
    public List<UserIdentifierInfo> getGroupCallMemberList() {
        return groupCallMemberList;
    }
}
