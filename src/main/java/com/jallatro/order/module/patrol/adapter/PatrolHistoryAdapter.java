/*
 * Fills each patrol history row with the user name, patrol time, a result label coloured by
 * outcome, and a site-photo link. The adapter itself is the one click listener for every photo
 * link. Each link carries its photo path as a view tag, and onClick reads that tag back to open
 * the image viewer route with just that one image.
 */
package com.jallatro.order.module.patrol.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.router.launcher.ARouter;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.model.ScanPatrolHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Describe：巡更历史记录
 */
public class PatrolHistoryAdapter extends CommonAdapter<ScanPatrolHistoryInfo> implements  View.OnClickListener{

    public PatrolHistoryAdapter(Context context, List<ScanPatrolHistoryInfo> mDatas) {
        super(context, mDatas, R.layout.patrol_scan_spot_history_item);
    }

    @Override
    public void convert(ViewHolder h, ScanPatrolHistoryInfo item, int position) {
        h.setText(R.id.user_name_tv, item.userName);
        h.setText(R.id.time_tv, item.patrolTime);
        TextView statusTv = h.getView(R.id.status_tv);
        statusTv.setText(item.resultName);
        // patrolResult 1 shows the label in gray and 0 shows it in red; any other value hides the
        // label whatever resultName holds.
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

        TextView sitePhotoTv = h.getView(R.id.site_photo_tv);
        // The path is stored on the view because one listener serves every row, so the tag is the
        // only link from a click back to its item.
        sitePhotoTv.setTag(item.photoPath);
        sitePhotoTv.setVisibility(TextUtils.isEmpty(item.photoPath) ? View.GONE : View.VISIBLE);
        sitePhotoTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty or null tag means there is no photo, so the click does nothing. Otherwise the
        // path is sent as a one-element list with current index 0.
        String picPath = (String) v.getTag();
        if(!TextUtils.isEmpty(picPath))
        {
            ArrayList<String> paths = new ArrayList<>(1);
            paths.add(picPath);
            ARouter.getInstance().build("/base/common/activity/image_viewer")
                    .withStringArrayList("image_list_path", paths)
                    .withInt("image_current_index", 0)
                    .navigation(getContext());
        }
    }
}
