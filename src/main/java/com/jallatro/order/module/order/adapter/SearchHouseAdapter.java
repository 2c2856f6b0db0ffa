/*
 * Lists the houses found by a search, one row per HouseBean, labelled with its unit and house
 * name. Rows carry no click listeners or state.
 */
package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.order.R;

import java.util.List;

public class SearchHouseAdapter extends BaseQuickAdapter<UnitHouseInfo.UnitBean.HouseBean, BaseViewHolder> {

    public SearchHouseAdapter(@Nullable List<UnitHouseInfo.UnitBean.HouseBean> data) {
        super(R.layout.order_search_unit_house_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitHouseInfo.UnitBean.HouseBean item) {
        // The label joins unit and house with a hyphen, so unitName "2" and houseName "301" show
        // as "2-301".
        helper.setText(R.id.house_tv, item.unitName+"-"+item.houseName);
    }
}
