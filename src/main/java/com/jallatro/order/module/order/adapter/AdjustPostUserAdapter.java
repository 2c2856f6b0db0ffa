/*
 * Binds attribute values into a two-type RecyclerView list. Type 0 rows show a section title, and
 * type 1 rows show a name with a delete icon whose clicks go through the base adapter's
 * child-click mechanism. The same adapter also answers a divider decoration: both divider
 * callbacks read the view type at a position, so title rows get no divider and entry dividers are
 * inset unless the next row opens a new section.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.framework.lib.adapter.recycler.BaseMultiItemQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.adapter.recycler.divider.FlexibleDividerDecoration;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.template.model.value.AttrValueC;
import com.jallatro.order.R;

import java.util.List;

public class AdjustPostUserAdapter extends BaseMultiItemQuickAdapter<AttrValueC, BaseViewHolder>
        implements FlexibleDividerDecoration.VisibilityProvider, HorizontalDividerItemDecoration.MarginProvider {

    /**
     * Inset in pixels for both divider ends, read once from resources at construction.
     */
    final int mMargin;

    public AdjustPostUserAdapter(Context context, @Nullable List<AttrValueC> data) {
        super(data);
        mMargin = context.getResources().getDimensionPixelOffset(R.dimen.x30);
        addItemType(0, R.layout.order_adjust_posts_users_item);
        addItemType(1, R.layout.order_adjust_posts_users_sub_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AttrValueC item) {
        // Any view type other than 0 or 1 binds nothing.
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.title_tv, item.value);
                break;
            case 1:
                helper.setText(R.id.name_tv, item.value)
                        .addOnClickListener(R.id.delete_iv);
        }
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView recyclerView) {
        return getItemViewType(position) == 0;
    }

    @Override
    public int dividerLeftMargin(int position, RecyclerView parent) {
        // Example with types [0,1,1,0,1]: position 1 is followed by an entry, so it gets mMargin.
        // Position 2 is followed by a title, so its divider runs full width. Position 4 is last
        // and gets mMargin.
        int size = getItemCount();
        int next = position + 1;
        return (next >= size || getItemViewType(next) != 0) ? mMargin : 0;
    }

    @Override
    public int dividerRightMargin(int position, RecyclerView parent) {
        // Mirrors the left margin so the inset is symmetric.
        return dividerLeftMargin(position, parent);
    }

}
