/*
 * Shows one row per extra meeting service in meeting_server_item: name, price per unit with count,
 * total with a yuan sign and the remark, and hides the divider under the last row.
 */
package com.jallatro.order.module.apply.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.MeetingDetailInfo;

import java.util.List;

public class MeetingServerAdapter extends BaseQuickAdapter<MeetingDetailInfo.OtherServeListinfo, BaseViewHolder> {
    public MeetingServerAdapter(@Nullable List<MeetingDetailInfo.OtherServeListinfo> data) {
        super(R.layout.meeting_server_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeetingDetailInfo.OtherServeListinfo item) {
        // The middle line is built as price + "/" + unit + "x" + count, so price 50, unit "h" and
        // count 2 display as 50/hx2.
        helper.setText(R.id.name_tv, item.serviceName)
                .setText(R.id.price_count_tv, item.getServicePrice() + "/" + item.unit + "x" + item.serviceCount)
                .setText(R.id.money_tv, "¥" + item.getTotal())
                .setText(R.id.remark_tv, "备注：" + item.remark);
        View divideView = helper.getView(R.id.divide_view);
        // Rows are recycled, so the divider must be reset to VISIBLE for every row other than the
        // last; with three items only position 2 hides it.
        if (helper.getLayoutPosition() == mData.size() - 1) {
            divideView.setVisibility(View.GONE);
        } else {
            divideView.setVisibility(View.VISIBLE);
        }
    }


}
