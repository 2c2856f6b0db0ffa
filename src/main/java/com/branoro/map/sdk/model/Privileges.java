package com.branoro.map.sdk.model;

import java.util.List;

/**
 * 功能描述：用户权限 <br>
 * The roles the platform grants the user.
 */
public class Privileges {

    private List<String> roles;

    public List<String> getRoles() {
        return roles;
    }
}
