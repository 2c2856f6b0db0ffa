/*
 * Binds store choices where each row's isCheck flag marks it selected. The name view's selected
 * state follows the flag, and the check icon is shown or made invisible.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.StoreInfo;

import java.util.List;

public class SelectStoreAdapter extends BaseQuickAdapter<StoreInfo, BaseViewHolder> {
    public SelectStoreAdapter(int layoutResId, @Nullable List<StoreInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreInfo item) {
        TextView storeNameTv = helper.getView(R.id.store_name_tv);
        ImageView checkIv = helper.getView(R.id.iv_check);

        storeNameTv.setText(item.storeName);
        storeNameTv.setSelected(item.isCheck);
        // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the row
        // is checked.
        if (item.isCheck) {
            checkIv.setVisibility(View.VISIBLE);
        } else {
            checkIv.setVisibility(View.INVISIBLE);
        }
    }
}
