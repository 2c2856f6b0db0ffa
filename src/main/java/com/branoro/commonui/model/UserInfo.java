/*
 * Plain mutable holder of a signed-in user's profile and session data: profile attributes such as
 * mail, ou, cn, employee number, position, department, telephone number, gender and mobile, plus
 * userIcon, access token, cookie, session key and uid. Every field is a String with no initial
 * value, so an unset field reads as null. Each getter and setter maps one-to-one to a field, with
 * no validation or conversion.
 */
package com.branoro.commonui.model;

public class UserInfo {
    /**
     * These profile values are kept as opaque strings; nothing here parses or normalises them.
     */
    private String mail;
    private String ou;
    private String employeenumber;
    private String positionName;
    private String cn;
    private String uniqueIdentifier;
    private String departmentName;
    private String telephonenumber;
    private String gender;

    /**
     * accessToken, cookie and sessionkey sit in memory as plain strings behind public getters.
     * This class never expires or clears them, so they stay until a setter replaces them or the
     * object is dropped.
     */
    private String mobile;
    private String accessToken;
    private String userIcon;
    private String cookie;
    private String sessionkey;
    private String uid;


    /**
     * Returns whatever setAccessToken last stored, or null if it was never set.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getOu() {
        return ou;
    }

    public void setOu(String ou) {
        this.ou = ou;
    }



    public String getEmployeenumber() {
        return employeenumber;
    }

    public void setEmployeenumber(String employeenumber) {
        this.employeenumber = employeenumber;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getTelephonenumber() {
        return telephonenumber;
    }

    public void setTelephonenumber(String telephonenumber) {
        this.telephonenumber = telephonenumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    /**
     * The uid field is separate from uniqueIdentifier; each has its own getter and setter, and
     * neither is derived from the other.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
