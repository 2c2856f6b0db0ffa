package com.branoro.rest.bean;

/**
 * A department of a supplier (organization/deptsOfProvider).
 */
public class DcYBSOrgDept implements DcYBSOrgNode {

    private String departmentNumber;
    private String name;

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

    @Override
    public boolean isDept() {
        return true;
    }
}
