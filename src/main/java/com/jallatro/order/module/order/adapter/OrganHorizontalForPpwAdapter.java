/*
 * Shows organization names in a horizontal row, one order_organ_horizontal_item per OrganInfo.
 * Each row only displays a name and a colour, and nothing else is kept between binds.
 */
package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.application.FrameworkInitializer;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrganInfo;

import java.util.List;

public class OrganHorizontalForPpwAdapter extends BaseQuickAdapter<OrganInfo, BaseViewHolder> {

    public OrganHorizontalForPpwAdapter(@Nullable List<OrganInfo> data) {
        super(R.layout.order_organ_horizontal_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrganInfo item) {
        // The colour depends on position. The last item is drawn in gray3 and every earlier one in
        // the theme colour, so with four items, positions 0 to 2 are theme-coloured and position 3
        // is gray.
        helper.setText(R.id.name_tv, item.organName)
                .setTextColor(R.id.name_tv, (helper.getAdapterPosition() == getItemCount() - 1) ? ContextCompat.getColor(FrameworkInitializer.getContext(), R.color.gray3) : ContextCompat.getColor(FrameworkInitializer.getContext(), R.color.theme));
    }
}
