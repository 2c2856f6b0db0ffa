package com.branoro.im.sdk.model;

import java.util.List;

/**
 * The roles the login reply grants the user.
 */
public class PrivilegesInfo {
    private List<String> roles;

    public List<String> getRoles() {
        return roles;
    }
}
