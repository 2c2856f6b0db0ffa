/*
 * Plain holder for a service menu reply: a release type, an sid and a list of ServiceMenuInfo
 * buttons. Each field is read and written through getters and setters that do no checks.
 */
package com.branoro.serviceno.info;

import java.util.List;

/**
 * 菜单
 */
public class ServiceMenu {

    private String releaseType;
    private String sid;
    /**
     * Named with an underscore, unlike the other fields, and its accessors keep that spelling.
     */
    private List<ServiceMenuInfo> button_list;

    public String getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public List<ServiceMenuInfo> getButton_list() {
        return button_list;
    }

    public void setButton_list(List<ServiceMenuInfo> button_list) {
        this.button_list = button_list;
    }

}
