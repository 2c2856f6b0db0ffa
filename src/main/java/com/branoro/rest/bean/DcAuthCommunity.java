package com.branoro.rest.bean;

/**
 * A community the property user may work in (adminuser/getAuthCommunityList).
 */
public class DcAuthCommunity {

    private Long organId;
    private long communityId;
    private String name;

    public Long getOrganId() {
        return organId;
    }

    public void setOrganId(Long organId) {
        this.organId = organId;
    }

    public long getCommunityId() {
        return communityId;
    }

    public void setCommunityId(long communityId) {
        this.communityId = communityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
