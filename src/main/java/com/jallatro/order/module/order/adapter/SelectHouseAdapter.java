/*
 * Adapter that lists houses for selection, drawing each HouseBean in the shared
 * order_select_house_item row and marking the checked one.
 */
package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.order.R;

import java.util.List;

public class SelectHouseAdapter extends BaseQuickAdapter<UnitHouseInfo.UnitBean.HouseBean, BaseViewHolder> {

    public SelectHouseAdapter(@Nullable List<UnitHouseInfo.UnitBean.HouseBean> data) {
        super(R.layout.order_select_house_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitHouseInfo.UnitBean.HouseBean item) {
        // As with buildings, isCheck sets the name colour (theme when checked, gray1 otherwise)
        // and is also passed to setGone for the check icon.
        helper.setText(R.id.name_tv, item.houseName)
                .setTextColor(R.id.name_tv, findColor(item.isCheck ? R.color.theme : R.color.gray1))
                .setGone(R.id.checked_iv, item.isCheck);
    }

}
