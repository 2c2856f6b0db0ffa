package com.jallatro.base.module.owner.model;

/**
 * A community's buildings as kept (table community_build): the community id and the buildings'
 * JSON.
 */
public class CommunityBuildInfo {
    public int id;
    public String data;
}
