/*
 * Binds visitor history records into rows of the visitor_item layout, showing name and application
 * time; the approve flag given at construction decides for every row whether the approve view is
 * shown.
 */
package com.jallatro.basicservices.module.visitor.adapter;

import android.content.Context;
import android.view.View;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.visitor.model.VisitorHistoryItemInfo;

import java.util.List;

public class VisitorHistoryAdapter extends CommonAdapter<VisitorHistoryItemInfo> {

    private boolean mIsApprove;

    public VisitorHistoryAdapter(Context context, List<VisitorHistoryItemInfo> data, boolean isApprove) {
        super(context, data, R.layout.visitor_item);
        mIsApprove = isApprove;
    }

    @Override
    public void convert(ViewHolder helper, VisitorHistoryItemInfo item, int position) {
        helper.setText(R.id.visitor_name, "访客 : " + item.visitorName);
        helper.setText(R.id.visitor_time, "申请时间  : " + item.createTime);
        // Tags the name view with its record so code holding that view can get the item back.
        helper.getView(R.id.visitor_name).setTag(item);
        helper.getView(R.id.approve).setVisibility(mIsApprove ? View.VISIBLE : View.GONE);
    }
}
