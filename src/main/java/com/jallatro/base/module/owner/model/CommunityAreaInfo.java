package com.jallatro.base.module.owner.model;

/**
 * An area of a community.
 */
public class CommunityAreaInfo {
    public String areaId;
    public String areaName;
    public boolean hasSelected;

    public CommunityAreaInfo() {
    }

    public CommunityAreaInfo(String areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }
}
