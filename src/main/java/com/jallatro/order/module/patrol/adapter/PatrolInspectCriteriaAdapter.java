/*
 * Lists inspection criteria, one row per spot detail, with its name beside the text returned by
 * the item's getInspectCriteria. Rows use the patrol_show_request_item layout and keep no state
 * beyond the list passed in.
 */
package com.jallatro.order.module.patrol.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.model.PatrolInspectCriteriaInfo;

import java.util.List;

public class PatrolInspectCriteriaAdapter extends CommonAdapter<PatrolInspectCriteriaInfo> {

    public PatrolInspectCriteriaAdapter(Context context, List<PatrolInspectCriteriaInfo> mDatas) {
        super(context, mDatas, R.layout.patrol_show_request_item);
    }

    @Override
    public void convert(ViewHolder h, PatrolInspectCriteriaInfo item, int position) {
        h.setText(R.id.name_tv, item.spotDetailName);
        h.setText(R.id.content_tv, item.getInspectCriteria());
    }
}
