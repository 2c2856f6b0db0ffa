/*
 * Binds each menu entry's name and icon into a row and shows a spacer view above the first row
 * only.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.order.R;

import java.util.List;

/**
 * 仓储tab页面adapter
 */
public class WareHouseAdapter extends BaseQuickAdapter<MenuInfo, BaseViewHolder> {
    public WareHouseAdapter(int layoutResId, @Nullable List<MenuInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuInfo item) {
        helper.setText(R.id.tv_warehouse_name,item.name)
                .setImageResource(R.id.iv_warehouse_pic,item.iconResId);
        //获取头部间距view对象
        View viewSpace = helper.getView(R.id.view_space);
        //通过位置判断是否为首条目
        if (helper.getLayoutPosition() == 0) {
            // The spacer is set for every bind, visible at position 0 and GONE elsewhere, so a
            // recycled row never keeps a spacer from an earlier bind.
            viewSpace.setVisibility(View.VISIBLE);
        } else {
            viewSpace.setVisibility(View.GONE);
        }
    }
}
