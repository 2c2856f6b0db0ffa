/*
 * Holds the default community returned by myDefaultCommunity: its id, its organ id and its name.
 */
package com.branoro.rest.bean;

public class SigeDefaultCommunity {

    private long communityId;
    private long organId;
    private String communityName;

    public long getCommunityId() {
        return communityId;
    }

    /**
     * The setter takes an int and widens it into the long field, so a value beyond int range
     * cannot be set through this method.
     */
    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public long getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }
}
