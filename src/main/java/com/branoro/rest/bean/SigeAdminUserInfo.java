package com.branoro.rest.bean;

/**
 * The property-management user (uhomecp-sso propertyUser/profile): his id, job number, organisation, the community he works in, and whether he manages areas.
 */
public class SigeAdminUserInfo {

    private long userId;
    private String jobNumber;
    private String organId;
    private long jobCommunity;
    private String jobCommunityName;
    private boolean manager;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public long getJobCommunity() {
        return jobCommunity;
    }

    public void setJobCommunity(long jobCommunity) {
        this.jobCommunity = jobCommunity;
    }

    public String getJobCommunityName() {
        return jobCommunityName;
    }

    public void setJobCommunityName(String jobCommunityName) {
        this.jobCommunityName = jobCommunityName;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }
}
