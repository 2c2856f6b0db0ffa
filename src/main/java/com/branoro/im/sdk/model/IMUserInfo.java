package com.branoro.im.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The login result (loginRes): the user, the privileges and the access token.
 */
public class IMUserInfo {
    @SerializedName("userInfo")
    private User user;
    private PrivilegesInfo privileges;
    private String accessToken;

    public User getUser() {
        return user;
    }

    public PrivilegesInfo getPrivileges() {
        return privileges;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class User {
        private String username;
        private String name;
        private Extras extras;

        public String getUsername() {
            return username;
        }

        public String getName() {
            return name;
        }

        public Extras getExtras() {
            return extras;
        }
    }

    public static class Extras {
        private String cookies;
        private String tokenPwd;
        private String employeeNumber;
        private String idcard;
        private IdmToken idmToken;

        public String getCookies() {
            return cookies;
        }

        public void setCookies(String cookies) {
            this.cookies = cookies;
        }

        public String getTokenPwd() {
            return tokenPwd;
        }

        public String getEmployeeNumber() {
            return employeeNumber;
        }

        public String getIdcard() {
            return idcard;
        }

        public IdmToken getIdmToken() {
            return idmToken;
        }
    }

    public static class IdmToken {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
