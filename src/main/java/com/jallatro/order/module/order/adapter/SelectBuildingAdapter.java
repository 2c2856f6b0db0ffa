/*
 * Adapter that lists buildings for selection, drawing each BuildBean in the shared
 * order_select_house_item row and marking the checked one.
 */
package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.BuildingInfo;
import com.jallatro.order.R;

import java.util.List;

public class SelectBuildingAdapter extends BaseQuickAdapter<BuildingInfo.BuildBean, BaseViewHolder> {

    public SelectBuildingAdapter(@Nullable List<BuildingInfo.BuildBean> data) {
        super(R.layout.order_select_house_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BuildingInfo.BuildBean item) {
        // The item's isCheck flag sets the name colour (theme when checked, gray1 otherwise) and
        // is also passed to setGone for the check icon.
        helper.setText(R.id.name_tv, item.buildName)
                .setTextColor(R.id.name_tv, findColor(item.isCheck ? R.color.theme : R.color.gray1))
                .setGone(R.id.checked_iv, item.isCheck);
    }

}
