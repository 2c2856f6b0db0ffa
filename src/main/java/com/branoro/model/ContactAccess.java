package com.branoro.model;

import android.support.annotation.NonNull;

/**
 * A rule of which part of the org directory the user sees (the login's contact_access): code is
 * CONTACT_DEPART_INCLUDE / _EXCLUDE / _HIDE with a department code in deptCode, or
 * CONTACT_USER_INCLUDE / _EXCLUDE / _HIDE with a uid in value. Ordered by department code, shorter
 * (higher in the tree) first.
 */
public class ContactAccess implements Comparable<ContactAccess> {

    private String code;
    private String deptCode;
    private String value;

    public String getCode() {
        return code;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(@NonNull ContactAccess other) {
        String a = deptCode == null ? "" : deptCode;
        String b = other.deptCode == null ? "" : other.deptCode;
        return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
    }
}
