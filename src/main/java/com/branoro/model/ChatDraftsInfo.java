package com.branoro.model;

/**
 * What was typed in a chat but not sent, with its @-mentions (kept with the session).
 */
public class ChatDraftsInfo {

    private String drafts;
    private String[] atIds;
    private String[] atAppkeys;
    private String[] atNicknames;
    private String atAllDisplayName;
    private String atAllUserInfoJson;

    public ChatDraftsInfo(String drafts) {
        this.drafts = drafts;
    }

    public String getDrafts() {
        return drafts;
    }

    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }

    public String[] getAtIds() {
        return atIds;
    }

    public void setAtIds(String[] atIds) {
        this.atIds = atIds;
    }

    public String[] getAtAppkeys() {
        return atAppkeys;
    }

    public void setAtAppkeys(String[] atAppkeys) {
        this.atAppkeys = atAppkeys;
    }

    public String[] getAtNicknames() {
        return atNicknames;
    }

    public void setAtNicknames(String[] atNicknames) {
        this.atNicknames = atNicknames;
    }

    public String getAtAlldisplayName() {
        return atAllDisplayName;
    }

    public void setAtAllDisplayName(String atAllDisplayName) {
        this.atAllDisplayName = atAllDisplayName;
    }

    public String getAtAllUserInfoJson() {
        return atAllUserInfoJson;
    }

    public void setAtAlluserInfoJson(String atAllUserInfoJson) {
        this.atAllUserInfoJson = atAllUserInfoJson;
    }
}
