package com.branoro.commonui.model;

/** Where a call member stands. */
public enum UserStatus {
    UserStatus_NotJoined, // 未加入
    UserStatus_Joined, // 已加入
    UserStatus_Left, // 已离开
}
