package com.branoro.map.sdk.rest.result;

/**
 * One comment on a module: who wrote it (uid and shown name) and when.
 */
public class Comment {

    private String comment;
    private String modifiedUser;
    private String modifiedUserName;
    private String modifiedTime;

    public String getComment() {
        return comment;
    }

    public String getModifiedUser() {
        return modifiedUser;
    }

    public String getModifiedUserName() {
        return modifiedUserName;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }
}
