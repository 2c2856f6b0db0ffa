/*
 * Lists reservation periods and marks the one whose code matches the selected id with a visible
 * status icon. The selection lives in mSelectedId; it is set at construction and replaced through
 * updateSelectedId, which also redraws.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.ReservePeriodInfo;

import java.util.List;

public class ReservateTimeAdapter extends CommonAdapter<ReservePeriodInfo> {

    private String mSelectedId;

    public ReservateTimeAdapter(Context context, List<ReservePeriodInfo> mDatas, String selectedId) {
        super(context, mDatas, R.layout.order_input_sub_item);
        this.mSelectedId = selectedId;
    }

    public void updateSelectedId(String selectedId) {
        this.mSelectedId = selectedId;
        // Redraws at once, so the tick moves to the new period without any action from the caller.
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder h, ReservePeriodInfo item, int position) {
        h.setText(R.id.service_name, item.name);
        ImageView status = (ImageView) h.getView(R.id.status);
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned. A null selected
        // id matches no row.
        status.setVisibility(item.code.equals(mSelectedId) ? View.VISIBLE : View.INVISIBLE);
    }

}
