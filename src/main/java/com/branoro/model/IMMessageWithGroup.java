package com.branoro.model;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A message found by search, with its session's name and picture, the other party, and how many
 * messages of the session matched.
 */
public class IMMessageWithGroup extends IMMessage {

    private String groupName;
    private String headinfo;
    private String otherId;
    private int count;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public void setHeadinfo(String headinfo) {
        this.headinfo = headinfo;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
