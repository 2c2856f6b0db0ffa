/*
 * Lists spot reports, one row each showing the userNames text and the createTime, with no click
 * handling and no state beyond the list given to the base adapter.
 */
package com.jallatro.order.module.patrol.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.model.PatrolSpotReportInfo;

import java.util.List;

public class SpotReportAdapter extends CommonAdapter<PatrolSpotReportInfo> {

    public SpotReportAdapter(Context context, List<PatrolSpotReportInfo> mDatas) {
        super(context, mDatas, R.layout.patrol_scan_spot_report_item);
    }

    @Override
    public void convert(ViewHolder h, PatrolSpotReportInfo item, int position) {
        h.setText(R.id.user_name_tv, item.userNames);
        h.setText(R.id.time_tv, item.createTime);
    }
}
