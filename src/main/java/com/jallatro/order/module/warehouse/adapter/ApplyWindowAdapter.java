/*
 * Lists chosen materials in the apply window as numbered rows, showing each name and an
 * "x"-prefixed chosen quantity formatted by ApplyUtils.double2String.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.util.ApplyUtils;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.List;

/**
 * 申领窗口列表adapter
 */
public class ApplyWindowAdapter extends BaseQuickAdapter<MaterielInfo, BaseViewHolder> {

    public ApplyWindowAdapter(int layoutResId, @Nullable List<MaterielInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterielInfo item) {
        String numStr;
        // The row number comes from the layout position. With no header, the item at position 0 is
        // shown as 1. With a header, the header holds position 0, so the first item's position 1
        // is used unchanged.
        int num = getHeaderLayoutCount();
        if(num == 0){
            num = helper.getLayoutPosition()+1;
        }else{
            num = helper.getLayoutPosition();
        }
        helper.setText(R.id.name,num+"."+item.goodsName);
        numStr = ApplyUtils.double2String(item.chooseNums);
        helper.setText(R.id.count,"x"+numStr);
    }
}
