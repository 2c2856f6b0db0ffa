/*
 * Binds each supplier entry to a single name field through BaseQuickAdapter's holder. The
 * constructor marks the list as nullable and passes it straight to the superclass.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.SupplierInfo;

import java.util.List;

public class MaterialSupplierAdapter extends BaseQuickAdapter<SupplierInfo.SupplierBean, BaseViewHolder> {
    public MaterialSupplierAdapter(int layoutResId, @Nullable List<SupplierInfo.SupplierBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SupplierInfo.SupplierBean item) {
        helper.setText(R.id.name_tv, item.supplierName);
    }
}
