package com.branoro.commonui.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The group of a group call: its id, name and the members called. */
public class GroupEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;
    private ArrayList<UserEntity> participants;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<UserEntity> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<UserEntity> participants) {
        this.participants = participants;
    }
}
