/*
 * Renders a community list with two row layouts, type 0 for group headers and type 1 for
 * selectable communities; each community row's divider and spacer depend on the type of the row
 * after it.
 */
package com.jallatro.base.module.owner.adapter;

import com.framework.lib.adapter.recycler.BaseMultiItemQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;
import com.jallatro.base.module.owner.model.CommunityInfo;

import java.util.List;

/**
 * Description：小区列表Adapter
 */
public class CommunityAdapter extends BaseMultiItemQuickAdapter<CommunityInfo, BaseViewHolder> {

    public CommunityAdapter(List<CommunityInfo> datas) {
        super(datas);
        addItemType(0, R.layout.owner_community_parent_item);
        addItemType(1, R.layout.owner_community_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityInfo item) {
        if (helper.getItemViewType() == 0) {
            helper.setText(R.id.group_name_tv, item.name);
            // The header at position 0 gets the recent icon; every later header gets the all-items
            // icon.
            helper.setImageResource(R.id.icon_iv, helper.getAdapterPosition() == 0 ? R.drawable.icon_recent_sel : R.drawable.icon_all_item);
        } else {
            // Looks one row ahead so that a divider separates two consecutive communities and a
            // spacer comes before the next header.
            int nextPosition = helper.getAdapterPosition() + 1;
            CommunityInfo info = getItem(nextPosition);
            helper.setGone(R.id.bottom_line_view, info != null && getItemViewType(nextPosition) != 0);
            helper.setGone(R.id.bottom_space_view, getItemViewType(nextPosition) == 0);

            // Selected communities take the theme color and show the check mark.
            helper.setText(R.id.name, item.name).setTextColor(R.id.name, findColor(item.hasSelected ? R.color.theme : R.color.gray1));
            helper.setVisible(R.id.checked, item.hasSelected);
        }
    }
}
