package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户与家庭的关系：角色、昵称、是否默认家庭
 */
public class UserFamily implements Serializable {

    private String userID;
    private String familyID;
    private String roleID;
    private String nickName;
    private boolean defaultFamily;

    public UserFamily() {
    }

    public UserFamily(String userID, String familyID) {
        this.userID = userID;
        this.familyID = familyID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isDefaultFamily() {
        return defaultFamily;
    }

    public void setDefaultFamily(boolean defaultFamily) {
        this.defaultFamily = defaultFamily;
    }

}

