/*
 * Fills each apply-record row with the OrderInfo template name, creation date, user name and
 * status name. The strings are copied unchanged with no fallbacks.
 */
package com.jallatro.order.module.warehouse.adapter;

import android.content.Context;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.OrderInfo;

import java.util.List;

public class MyApplyRecordAdapter extends CommonAdapter<OrderInfo> {
    public MyApplyRecordAdapter(Context context, List<OrderInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, OrderInfo item, int position) {
        // All four views are set on every bind, so a recycled row never keeps text from a previous
        // record.
        TextView nameTv = helper.getView(R.id.name_tv);
        TextView timeTv = helper.getView(R.id.time_tv);
        TextView peopleTv = helper.getView(R.id.people_tv);
        TextView stateTv = helper.getView(R.id.state_tv);
        nameTv.setText(item.templateName);
        timeTv.setText(item.createDate);
        peopleTv.setText(item.userName);
        stateTv.setText(item.statusName);
    }
}
