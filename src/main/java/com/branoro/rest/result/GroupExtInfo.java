package com.branoro.rest.result;

/**
 * A group's extra information (group/getExtInfo): its head picture.
 */
public class GroupExtInfo {

    private String teamId;
    private String headPhoto;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }
}
