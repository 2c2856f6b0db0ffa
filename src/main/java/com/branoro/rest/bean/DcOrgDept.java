package com.branoro.rest.bean;

/**
 * A department of a property organisation (organization/deptsOfOrgan).
 */
public class DcOrgDept implements DcOrgNode {

    private String departmentNumber;
    private String name;
    private String displayName;

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean isDept() {
        return true;
    }
}
