package com.branoro.model;

/**
 * One member of a contact group as a list row: the group's name and size, and the member.
 */
public class ContactGroupInfo {

    private String groupName;
    private int groupCount;
    private String uid;
    private String appkey;
    private OrganizationUser contactEntry;
    private int mode;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public OrganizationUser getContactEntry() {
        return contactEntry;
    }

    public void setContactEntry(OrganizationUser contactEntry) {
        this.contactEntry = contactEntry;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
