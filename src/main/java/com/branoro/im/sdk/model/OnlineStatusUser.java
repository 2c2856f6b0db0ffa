/*
 * Wraps a list of UsersBean entries, each carrying a user id, an app string and separate int
 * status values for mobile and PC.
 */
package com.branoro.im.sdk.model;

import java.util.List;

public class OnlineStatusUser {
    /**
     * Null until setUsers is called; the getter hands back the stored list reference as it was
     * set.
     */
    private List<UsersBean> users;

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    /**
     * One entry per user; the two status fields are plain ints whose meaning is not defined here,
     * and they stay 0 when never set.
     */
    public static class UsersBean {

        private String app;
        private int mobile_online_status;
        private int pc_online_status;
        private String user_id;

        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public int getMobile_online_status() {
            return mobile_online_status;
        }

        public void setMobile_online_status(int mobile_online_status) {
            this.mobile_online_status = mobile_online_status;
        }

        public int getPc_online_status() {
            return pc_online_status;
        }

        public void setPc_online_status(int pc_online_status) {
            this.pc_online_status = pc_online_status;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
