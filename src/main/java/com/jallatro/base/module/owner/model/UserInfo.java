package com.jallatro.base.module.owner.model;

/**
 * The signed-in staff member (UserInfoPreferences): account, organisation, the community they
 * work in, contact data and session.
 */
public class UserInfo {
    public String userId;
    public String organId;
    public String organName;
    public String organType;
    public String organCode;
    /** the id of the community (project) worked in */
    public String jobCommunity;
    public String jobCommunityName;
    public String jobNumber;
    public String tel;
    /** the account as typed at login */
    public String inputAccount;
    public String pwd;
    public String name;
    public String ico;
    public String email;
    public String sex;
    public String token;
    public String deviceId;
    public String postName;
}
