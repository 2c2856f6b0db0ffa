/*
 * Shows category search results as rows holding only each goods type's name, bound into name_tv.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterialCategoryInfo;

import java.util.List;

/**
 * 物料分类搜索结果列表adapter
 */

public class CategorySearchAdapter extends BaseQuickAdapter<MaterialCategoryInfo.GoodsTypeListBean,BaseViewHolder> {

    /**
     * The layout and the initial results come from the caller; the base adapter keeps the list.
     */
    public CategorySearchAdapter(int layoutResId, @Nullable List<MaterialCategoryInfo.GoodsTypeListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MaterialCategoryInfo.GoodsTypeListBean item) {
        helper.setText(R.id.name_tv, item.goodsTypeName);
    }
}
