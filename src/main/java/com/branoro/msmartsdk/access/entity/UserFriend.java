package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户的好友（设备分享对象）
 */
public class UserFriend implements Serializable {

    private String userID;
    private String friendID;
    private String friendNoteName;

    public UserFriend() {
    }

    public UserFriend(String userID, String friendID) {
        this.userID = userID;
        this.friendID = friendID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFriendID() {
        return friendID;
    }

    public void setFriendID(String friendID) {
        this.friendID = friendID;
    }

    public String getFriendNoteName() {
        return friendNoteName;
    }

    public void setFriendNoteName(String friendNoteName) {
        this.friendNoteName = friendNoteName;
    }

}

