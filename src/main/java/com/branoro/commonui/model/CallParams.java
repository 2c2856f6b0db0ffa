/*
 * Serializable set of the parties to a voice or video call: the local user, a peer for a
 * one-to-one call and a group for a group call.
 */
package com.branoro.commonui.model;

import java.io.Serializable;

/**
 * fileName：CallParams <br>
 * for:语音视频 必要参数 <br>
 *
 */

public class CallParams implements Serializable {
    /**
     * 唯一的UID ,序列化用
     */
    private static final long serialVersionUID = -986742331045363790L;
    public UserEntity mySelf;//自己
    public UserEntity peer;//对端 单聊
    public GroupEntity group;//群聊

    /**
     * Leaves all three parties null.
     */
    public CallParams() {

        this.mySelf = null;
        this.peer = null;
        this.group = null;
    }

    /**
     * Stores the given references as they are; any of them may be null, and toString then prints
     * null for it.
     */
    public CallParams(UserEntity mySelf, UserEntity peer, GroupEntity group) {

        this.mySelf = mySelf;
        this.peer = peer;
        this.group = group;
    }


    @Override
    public String toString() {
        return "CallParams{" +
                "mySelf=" + mySelf +
                ", peer=" + peer +
                ", group=" + group +
                '}';
    }
}
