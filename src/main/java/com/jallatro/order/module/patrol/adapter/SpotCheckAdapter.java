/*
 * Shows one row per checked spot detail with its name and a result label, coloured by patrolResult
 * the same way as the patrol history rows.
 */
package com.jallatro.order.module.patrol.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.model.ScanSpotCheckInfo;

import java.util.List;

public class SpotCheckAdapter extends CommonAdapter<ScanSpotCheckInfo> {

    public SpotCheckAdapter(Context context, List<ScanSpotCheckInfo> mDatas) {
        super(context, mDatas, R.layout.patrol_scan_spot_check_item);
    }

    @Override
    public void convert(ViewHolder h, ScanSpotCheckInfo item, int position) {
        h.setText(R.id.spot_name_tv, item.spotDetailName);
        TextView statusTv = h.getView(R.id.status_tv);
        statusTv.setText(item.resultName);
        // patrolResult 1 draws the label in gray and 0 draws it in red, both visible; any other
        // value hides it, whatever resultName holds.
        if(1 == item.patrolResult)
        {
            statusTv.setTextColor(getContext().getResources().getColor(R.color.gray3));
            statusTv.setVisibility(View.VISIBLE);
        }
        else if(0 == item.patrolResult)
        {
            statusTv.setTextColor(getContext().getResources().getColor(R.color.red));
            statusTv.setVisibility(View.VISIBLE);
        }
        else
        {
            statusTv.setVisibility(View.GONE);
        }
    }
}
