/*
 * Shows posts as a two-level list. Type 0 rows are headers with a title, and type 1 rows are
 * selectable posts whose check icon, name and user link are reported as child clicks. The adapter
 * also acts as the divider decoration's visibility provider, so lines are dropped around headers.
 */
package com.jallatro.order.module.order.adapter;

import android.support.v7.widget.RecyclerView;

import com.framework.lib.adapter.recycler.BaseMultiItemQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.adapter.recycler.divider.FlexibleDividerDecoration;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrganPostsInfo;

import java.util.List;

public class OrganPostAdapter extends BaseMultiItemQuickAdapter<OrganPostsInfo, BaseViewHolder>
        implements FlexibleDividerDecoration.VisibilityProvider {

    /**
     * Selection mode fixed at construction. It is read only in convert, to choose the checked icon
     * for type 1 rows.
     */
    private int mCurrentModel;

    public OrganPostAdapter(List<OrganPostsInfo> data, int currentModel) {
        super(data);
        addItemType(0, R.layout.order_add_post_item);
        addItemType(1, R.layout.order_add_post_sub_item);
        this.mCurrentModel = currentModel;
    }

    public void refresh(List<OrganPostsInfo> list) {
        // Stores the caller's list reference itself rather than a copy, then redraws every row.
        this.mData = list;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, OrganPostsInfo item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.title_tv, item.postName);
                break;
            case 1:
                // Mode 1 shows the checked state as a filled radio, and any other mode as a
                // checkbox. Unchecked items always use the empty radio.
                int checkId = mCurrentModel != 1 ? R.drawable.btn_list_check : R.drawable.btn_list_radio_pre;
                helper.setText(R.id.name_tv, item.postName)
                .setImageResource(R.id.check_iv, item.isChecked ? checkId : R.drawable.btn_list_radio_nor)
                .addOnClickListener(R.id.check_iv)
                .addOnClickListener(R.id.name_tv)
                .addOnClickListener(R.id.look_users_tv);
                break;
        }
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // Hides the divider on a header and on the row just above the next header. For example,
        // with types [0,1,1,0,1], positions 0, 2 and 3 hide and positions 1 and 4 show. The bounds
        // check keeps the last row from reading past the end.
        int nextPosition = position + 1;
        int allItemCount = getItemCount();
        return nextPosition < allItemCount && getItemViewType(nextPosition) == 0 || getItemViewType(position) == 0;
    }
}
