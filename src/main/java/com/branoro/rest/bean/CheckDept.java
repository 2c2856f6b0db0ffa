package com.branoro.rest.bean;

/**
 * Answer of organization/checkDeptOfProvider: whether the user belongs to a supplier's department.
 */
public class CheckDept {

    private boolean success;
    private boolean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
