package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.Privileges;

/**
 * Answer of user/pwdlogin and user/autologin: the session's token, the secret key for the next
 * automatic login, the user and the user's roles.
 */
public class PwdLogin {

    private String accessToken;
    private String secretKey;
    private MapUserInfo userInfo;
    private Privileges privileges;

    public String getAccessToken() {
        return accessToken;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public MapUserInfo getUserInfo() {
        return userInfo;
    }

    public Privileges getPrivileges() {
        return privileges;
    }
}
