package com.branoro.im.sdk.model;

import com.branoro.common.sdk.model.ObjString;

import java.util.List;

/**
 * The roles the login reply grants the user, and which parts of the org directory he may see
 * (contact_access: a JSON array of {code, deptCode, uid, ...} rules; none means all of it).
 */
public class PrivilegesInfo {
    private List<String> roles;
    private ObjString contact_access;

    public List<String> getRoles() {
        return roles;
    }

    public ObjString getContact_access() {
        return contact_access != null ? contact_access : new ObjString("[]");
    }
}
