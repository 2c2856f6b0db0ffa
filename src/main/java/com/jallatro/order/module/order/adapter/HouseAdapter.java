/*
 * Binds a list of OrderSreeningEntity items into view_roomno_item rows, showing each entity's name
 * in the name view and no other field.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderSreeningEntity;

import java.util.List;

public class HouseAdapter extends CommonAdapter<OrderSreeningEntity> {

    public HouseAdapter(Context context, List<OrderSreeningEntity> datas) {
        super(context, datas, R.layout.view_roomno_item);
    }

    @Override
    public void convert(ViewHolder helper, OrderSreeningEntity item, int position) {
        helper.setText(R.id.name, item.name);
    }
}
