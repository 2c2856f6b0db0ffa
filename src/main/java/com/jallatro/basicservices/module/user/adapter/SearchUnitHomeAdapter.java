/*
 * Shows unit and home search results as a plain text list, one row per house item, with no
 * selection or click handling of its own.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.basicservices.R;

import java.util.List;

public class SearchUnitHomeAdapter extends BaseQuickAdapter<UnitHouseInfo.UnitBean.HouseBean, BaseViewHolder> {

    public SearchUnitHomeAdapter(int layoutResId, @Nullable List<UnitHouseInfo.UnitBean.HouseBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitHouseInfo.UnitBean.HouseBean item) {
        // The row shows the houseInfo field, not houseName as the room picker does.
        helper.setText(R.id.unit_home_name_tv, item.houseInfo);
    }
}
