/*
 * Links a user ID to a device serial number, together with the device's display name, the user's
 * role and a bind flag, as a Serializable value with plain accessors.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

public class UserDevice implements Serializable {

    public static final String FLAG_NOT_BIND = "0";   //未绑定
    /**
     * These are string codes for bind state, whereas the instance field isBind is a boolean rather
     * than one of these codes.
     */
    public static final String FLAG_BIND_FAMILY = "1";
    public static final String FLAG_BIND_USER = "2";

    public static final String ROLE_OWNER = "1003";   //是所有者
    public static final String ROLE_NOT_OWNER = "1004";   //不是所有者

    private String userID;
    private String deviceSN;
    private String deviceName;
    /**
     * Free-form string; setRoleID does not check it against ROLE_OWNER or ROLE_NOT_OWNER.
     */
    private String roleID;
    private boolean isBind;

    public UserDevice() {
    }

    /**
     * Sets only the user ID and serial number; the name and role stay null and isBind is false.
     */
    public UserDevice(String userID, String deviceSN) {
        this.userID = userID;
        this.deviceSN = deviceSN;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        return "UserDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", userID='" + userID + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", roleID='" + roleID + '\'' +
                ", isBind=" + isBind +
                '}';
    }
}
