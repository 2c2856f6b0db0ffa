/*
 * Node of a post tree: subPosts nests posts of the same type, and level doubles as the item type
 * for a multi-type list.
 */
package com.jallatro.order.module.order.model;

import com.framework.lib.adapter.recycler.entity.MultiItemEntity;

import java.util.List;

/**
 * 机构岗位树
 */

public class OrganPostsInfo implements MultiItemEntity {
    public String postId;
    public String postCode;
    public String postName;
    public String parPostId;
    public String parPostName;
    public String organId;
    public String organName;
    public int postUserCount;
    public List<OrganPostsInfo> subPosts;
    public boolean isChecked;
    public int level;

    public OrganPostsInfo(){}

    /**
     * Copies only the scalar post fields; subPosts, isChecked and level keep their defaults, so
     * the copy is an unchecked level-0 node with subPosts null.
     */
    public OrganPostsInfo(OrganPostsInfo child){
        this.postId = child.postId;
        this.postCode = child.postCode;
        this.postName = child.postName;
        this.parPostId = child.parPostId;
        this.parPostName = child.parPostName;
        this.organId = child.organId;
        this.organName = child.organName;
        this.postUserCount = child.postUserCount;
    }

    @Override
    public int getItemType() {
        return level;
    }
}
