/*
 * Adapter that lists units for selection, reusing the house row layout but marking the checked
 * unit by colour instead of by an icon.
 */
package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.order.R;

import java.util.List;

public class SelectUnitAdapter extends BaseQuickAdapter<UnitHouseInfo.UnitBean, BaseViewHolder> {

    public SelectUnitAdapter(@Nullable List<UnitHouseInfo.UnitBean> data) {
        super(R.layout.order_select_house_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitHouseInfo.UnitBean item) {
        // A checked unit gets theme text on a common_bg2 background, an unchecked one gray1 text
        // on white, and checked_iv always gets false, whatever the state.
        helper.setText(R.id.name_tv, item.getUnitName())
                .setTextColor(R.id.name_tv, findColor(item.isCheck ? R.color.theme : R.color.gray1))
                .setBackgroundColor(R.id.name_tv, findColor(item.isCheck ? R.color.common_bg2 : R.color.white))
                .setGone(R.id.checked_iv, false);
    }

}
