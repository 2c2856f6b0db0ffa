package com.branoro.map.sdk.rest.result;

/**
 * Answer of muc-api user/getPhoto and user/uploadPhoto: whose picture and where it is.
 */
public class AvatarInfo {

    private String uid;
    private String url;

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }
}
