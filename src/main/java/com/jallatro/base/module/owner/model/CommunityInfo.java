package com.jallatro.base.module.owner.model;

import android.text.TextUtils;

import com.framework.lib.adapter.recycler.entity.MultiItemEntity;

import java.util.List;

/**
 * A community (project) the user may work in (table community_list). In the project list a
 * CommunityInfo with a name only is a group header (item type 0).
 */
public class CommunityInfo implements MultiItemEntity {
    public String organId;
    public String name;
    public String communityId;
    public String pyName;
    public String pyStart;
    /** the one worked in now */
    public boolean hasSelected;
    /** chosen before (listed under the recent ones) */
    public boolean hasBeSelectedBefored;
    public List<CommunityAreaInfo> areaList;

    @Override
    public int getItemType() {
        return TextUtils.isEmpty(organId) ? 0 : 1;
    }
}
