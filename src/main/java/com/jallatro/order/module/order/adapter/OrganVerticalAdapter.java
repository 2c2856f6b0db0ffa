/*
 * Lists organizations vertically with a radio marker per row and an arrow for entries that have
 * children. Clicks on the marker, name and arrow are forwarded as child clicks, so the host
 * decides between selecting and drilling down.
 */
package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrganInfo;

import java.util.List;

public class OrganVerticalAdapter extends BaseQuickAdapter<OrganInfo, BaseViewHolder> {

    public OrganVerticalAdapter(@Nullable List<OrganInfo> data) {
        super(R.layout.order_organ_vertical_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrganInfo item) {
        // Only a positive childCount makes the arrow visible. The radio icon mirrors isChecked on
        // every bind, so recycled rows never keep an old state.
        helper.setText(R.id.name_tv, item.organName)
              .setImageResource(R.id.check_iv, item.isChecked ? R.drawable.btn_list_radio_pre : R.drawable.btn_list_radio_nor)
              .setVisible(R.id.arrow_iv, item.childCount > 0)
              .addOnClickListener(R.id.check_iv)
              .addOnClickListener(R.id.name_tv)
              .addOnClickListener(R.id.arrow_iv);
    }
}
