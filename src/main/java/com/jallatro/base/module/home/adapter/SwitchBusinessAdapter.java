/*
 * Binds each MenuInfo in a draggable list to a row showing its name, plus a red dot that appears
 * only when redDotCount is positive; isAddNew plays no part here, and drag handling comes from the
 * base adapter.
 */
package com.jallatro.base.module.home.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseItemDraggableAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;
import com.jallatro.base.module.home.model.MenuInfo;

import java.util.List;

public class SwitchBusinessAdapter extends BaseItemDraggableAdapter<MenuInfo, BaseViewHolder> {

    public SwitchBusinessAdapter(@Nullable List<MenuInfo> data) {
        super(R.layout.home_switch_business_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MenuInfo item) {
            helper.setText(R.id.name_tv,item.name)
                    .setVisible(R.id.red_point_iv,item.redDotCount>0);
    }
}
