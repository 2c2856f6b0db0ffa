/*
 * Shows a two-level menu as one flat grid list: PARENT items are full-width group headers and
 * CHILD items are single-span icon cells. convert draws each type from the wrapped MenuInfo, and
 * the span lookup installed on attach makes headers fill a whole row. Children decide whether to
 * show a white filler by checking the type of the next item.
 */
package com.jallatro.base.module.home.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.recycler.BaseMultiItemQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.jallatro.base.R;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.home.model.Level2MenuInfo;
import com.jallatro.base.module.home.model.MenuInfo;

import java.util.List;

public class Level2ModuleAdapter extends BaseMultiItemQuickAdapter<Level2MenuInfo, BaseViewHolder> {

    public Level2ModuleAdapter(@Nullable List<Level2MenuInfo> data) {
        super(data);
        // PARENT: group header, CHILD: child item
        addItemType(Level2MenuInfo.PARENT, R.layout.home_level2_grid_module_group_item);
        addItemType(Level2MenuInfo.CHILD, R.layout.home_level2_grid_module_child_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Level2MenuInfo item) {
        MenuInfo menuInfo = item.menuInfo;
        switch (helper.getItemViewType()) {
            case Level2MenuInfo.PARENT:
                // The space view's state depends only on whether this header sits at adapter
                // position 0, so the first header is set apart from the rest.
                helper.setGone(R.id.space_view, helper.getAdapterPosition() != 0);
                helper.setText(R.id.group_name_tv, menuInfo.name);
                break;
            case Level2MenuInfo.CHILD:
                helper.setText(R.id.name_tv, menuInfo.name);
                helper.setVisible(R.id.red_point_iv, menuInfo.isAddNew || menuInfo.redDotCount > 0 ? true : false);

                ImageView iconIv = helper.getView(R.id.icon_iv);

                ImageLoaderUtil.load(getContext(), iconIv, FusionConfig.IMAGE_URL + menuInfo.icon, R.drawable.service_icon_default);
                View whiteView = helper.getView(R.id.white_view);
                // white_view marks the end of a group. It is shown for the last item in the list,
                // or when the next item is not a CHILD. E.g. types [P, C, C, P, C]: position 1 has
                // a CHILD next, so GONE; position 2 is followed by a header, so VISIBLE; position
                // 4 equals maxIndex 4, so VISIBLE.
                int maxIndex = getItemCount() - 1;
                int cur = helper.getAdapterPosition();
                int next = cur + 1;
                if (cur == maxIndex) {
                    //最后一位
                    whiteView.setVisibility(View.VISIBLE);
                } else {
                    whiteView.setVisibility(getItemViewType(next) == Level2MenuInfo.CHILD ? View.GONE : View.VISIBLE);
                }

                break;
        }
    }

    /**
     * The span lookup is installed only if the RecyclerView already has a GridLayoutManager when
     * the adapter attaches; otherwise headers take one span like children.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // group headers take the whole row
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // With a span count of 4, a header returns 4 and fills its row, while each
                    // child returns 1.
                    return type == Level2MenuInfo.PARENT ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

}
