package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.application.FrameworkInitializer;
import com.jallatro.order.R;

import java.util.List;

/**
 * The people picker's organisation breadcrumb: organ names in a row, the last (current) one in
 * gray3 and the earlier ones in the theme colour.
 */
public class OrganHorizontalAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public OrganHorizontalAdapter(@Nullable List<String> data) {
        super(R.layout.order_organ_horizontal_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.name_tv, item)
                .setTextColor(R.id.name_tv, ContextCompat.getColor(FrameworkInitializer.getContext(),
                        helper.getAdapterPosition() == getItemCount() - 1 ? R.color.gray3 : R.color.theme));
    }
}
