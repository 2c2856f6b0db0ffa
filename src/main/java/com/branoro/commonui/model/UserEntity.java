/*
 * Serializable, mutable description of one call participant: id, bound phone number, originator or
 * recipient role, display name, avatar bitmap, status and department name. The constructors differ
 * only in whether they take the phone number and the department name. An omitted phone number
 * becomes an empty string, while an omitted department name stays null. Getters and setters read
 * and write the fields directly, without checks.
 */
package com.branoro.commonui.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * fileName：UserEntity <br>
 * for:用户实体 <br>
 *
 */
public class UserEntity implements Serializable {
    /**
     * 唯一的UID ,序列化用
     */
    private static final long serialVersionUID = -1375776612551531975L;
    private String userId;//userid
    private String bindPhoneNumber;//绑定的手机号码
    private UserType userType;//用户类型
    private String userName;//用户名
    /**
     * Held as a Bitmap object reference; toString prints the Bitmap's own string form, not image
     * data.
     */
    private Bitmap avatar;//头像BitMap
    private UserStatus userStatus;//用户状态
    private String deptName;//部门名称

    /**
     * Defaults are an empty id, phone number and name, the Recipient role, no avatar and
     * UserStatus_NotJoined; deptName stays null.
     */
    public UserEntity() {
        this.userId = "";
        this.bindPhoneNumber = "";
        this.userType = UserType.Recipient;
        this.userName = "";
        this.avatar = null;
        this.userStatus = UserStatus.UserStatus_NotJoined;
    }

    /**
     * The phone number is set to an empty string and deptName is left null.
     */
    public UserEntity(String userId, UserType userType, String userName, Bitmap avatar, UserStatus userStatus) {
        this.userId = userId;
        this.bindPhoneNumber = "";
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
    }

    /**
     * Like the previous constructor, but with an explicit phone number; deptName is still left
     * null.
     */
    public UserEntity(String userId, String bindPhoneNumber, UserType userType, String userName, Bitmap avatar, UserStatus userStatus) {
        this.userId = userId;
        this.bindPhoneNumber = bindPhoneNumber;
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
    }

    /**
     * Sets the department name; the phone number becomes an empty string.
     */
    public UserEntity(String userId, UserType userType, String userName, Bitmap avatar, UserStatus userStatus, String deptName) {
        this.userId = userId;
        this.bindPhoneNumber = "";
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
        this.deptName = deptName;
    }

    /**
     * The only constructor that sets every field from its arguments.
     */
    public UserEntity(String userId, String bindPhoneNumber, UserType userType, String userName, Bitmap avatar, UserStatus userStatus, String deptName) {
        this.userId = userId;
        this.bindPhoneNumber = bindPhoneNumber;
        this.userType = userType;
        this.userName = userName;
        this.avatar = avatar;
        this.userStatus = userStatus;
        this.deptName = deptName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBindPhoneNumber() {
        return bindPhoneNumber;
    }

    public void setBindPhoneNumber(String bindPhoneNumber) {
        this.bindPhoneNumber = bindPhoneNumber;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus status) {
        this.userStatus = status;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Name, avatar and status are wrapped in single quotes, while id, phone number and type are
     * not.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "userId=" + userId +
                ", bindPhoneNumber=" + bindPhoneNumber +
                ", userType=" + userType +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userStatus='" + userStatus + '\'' +
                '}';
    }
}
