/*
 * Shows pay methods as rows with a name, an icon and a radio-style status image. Only the method
 * whose payMethodCode equals mSelectedId is checked.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderPayMethodInfo;

import java.util.List;

public class OrderPayMethodAdapter extends CommonAdapter<OrderPayMethodInfo> {

    /**
     * payMethodCode of the chosen method. It is null until set, which leaves every row unchecked.
     */
    private String mSelectedId;

    public OrderPayMethodAdapter(Context context,List<OrderPayMethodInfo> mDatas) {
        super(context, mDatas, R.layout.order_pay_method_item);
    }

    public void setSelectedId(String id) {
        this.mSelectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder h, OrderPayMethodInfo item, int position) {
        ImageView iconIv = h.getView(R.id.icon_iv);
        ImageView statusIv = h.getView(R.id.status_iv);

        h.setText(R.id.name_tv, item.name);
        iconIv.setImageResource(item.icon);
        // equals is called on payMethodCode, so each item needs a non-null code.
        statusIv.setImageResource(item.payMethodCode.equals(mSelectedId) ? R.drawable.btn_list_check : R.drawable.btn_list_radio_nor);
    }
}
