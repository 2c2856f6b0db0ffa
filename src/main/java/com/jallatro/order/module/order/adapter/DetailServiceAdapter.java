/*
 * Shows read-only service lines for a detail view. A dataType 1 item appears as a bare name with
 * no remark or quantity, and any other item shows its detail name, model and quantity. The line
 * total is always price times use count divided by 100.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.ServiceItemV2;
import com.jallatro.order.R;

import java.util.List;

public class DetailServiceAdapter extends CommonAdapter<ServiceItemV2> {

    public DetailServiceAdapter(Context context, List<ServiceItemV2> mDatas) {
        super(context, mDatas, R.layout.order_pay_service_item);
    }

    @Override
    public void convert(ViewHolder h, ServiceItemV2 item, int position) {
        ConstraintLayout rootCL = h.getView(R.id.root_cl);
        TextView remarkTv = h.getView(R.id.remark_tv);
        TextView numTv = h.getView(R.id.num_tv);

        if (1 == item.dataType) {
            rootCL.requestLayout();
            remarkTv.setVisibility(View.GONE);
            h.setText(R.id.name_tv, item.serviceName);
            // Clears the quantity so that a recycled row does not keep an earlier detail row's
            // count.
            numTv.setText(null);

        } else {
            remarkTv.setVisibility(View.VISIBLE);
            // Uses serviceName when the detail name is empty.
            h.setText(R.id.name_tv, TextUtils.isEmpty(item.serviceNameDetail) ? item.serviceName : item.serviceNameDetail);
            remarkTv.setText(item.model);
            numTv.setText(String.format("数量：%s%s", NumberOperUtils.formatDoubleNumber(item.useCount), item.unit));
        }

        // For example, price 800 and useCount 1.5 give 1200, shown as 12.
        h.setText(R.id.total_price_tv, NumberOperUtils.formatDoubleNumber(NumberOperUtils.mul((double) item.price, (double) item.useCount) / 100.0));
    }
}
