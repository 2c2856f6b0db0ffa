/*
 * Binds operation-track records to a timeline list: each row shows who acted, the operation name,
 * its content and its time. The first row's point uses the b1 dot and every other row uses the b6
 * dot, and the bottom view appears only on the last row, so both depend on the row's position in
 * the current data list.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.TrackInfo;

import java.util.List;

public class TrackAdapter extends CommonAdapter<TrackInfo> {
    public TrackAdapter(Context context, List<TrackInfo> mDatas) {
        super(context, mDatas, R.layout.view_tracks_item);
    }

    @Override
    public void convert(ViewHolder helper, TrackInfo item, int position) {
        helper.setText(R.id.user_name, item.opPersonName);
        helper.setText(R.id.remark, item.opContent);
        helper.setText(R.id.time, item.createDate);
        helper.setText(R.id.track_name, item.opName);

        ImageView point = helper.getView(R.id.point);

        // Position 0 gets the b1 dot; in a list of three, rows 1 and 2 get b6.
        if (position == 0)
            point.setImageDrawable(getContext().getResources().getDrawable(R.drawable.b1_fill_oval));
        else
            point.setImageDrawable(getContext().getResources().getDrawable(R.drawable.b6_fill_oval));


        // For a list of 3 only position 2 shows the bottom view; with a single item, row 0 gets
        // both the b1 dot and the bottom view.
        if (getDatas().size() - 1 == position) {
            helper.getView(R.id.bottom).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.bottom).setVisibility(View.GONE);
        }

    }
}
