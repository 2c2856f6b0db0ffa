/*
 * Mutable holder for the signed-in user's profile strings. Countly.initUser fills every field at
 * once, and the report builders read them; any field may be null, in which case the builders leave
 * that key out.
 */
package com.branoro.mideacountlysdk;

public class UserData {
    private String user_account;
    private String user_dept;
    private String user_post;
    private String user_role;
    private String user_deptNo;
    /**
     * Countly's basic events send this value as user_name, while the behavior and crash reports
     * read only the account and department fields.
     */
    private String user_cn;

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getUser_dept() {
        return user_dept;
    }

    public void setUser_dept(String user_dept) {
        this.user_dept = user_dept;
    }

    public String getUser_post() {
        return user_post;
    }

    public void setUser_post(String user_post) {
        this.user_post = user_post;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getUser_deptNo() {
        return user_deptNo;
    }

    public void setUser_deptNo(String user_deptNo) {
        this.user_deptNo = user_deptNo;
    }

    public String getUser_cn() {
        return user_cn;
    }

    public void setUser_cn(String user_cn) {
        this.user_cn = user_cn;
    }
}
