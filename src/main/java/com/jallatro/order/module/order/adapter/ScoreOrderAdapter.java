/*
 * Lists score reports with template name, creation time, score and result status, each copied
 * straight from a ScoreOrderInfo into its text view. Rows have no click handling or selection
 * state.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.ScoreOrderInfo;

import java.util.List;

public class ScoreOrderAdapter extends CommonAdapter<ScoreOrderInfo> {

    public ScoreOrderAdapter(Context context, List<ScoreOrderInfo> datas) {
        super(context, datas, R.layout.order_owner_score_report_item);
    }

    @Override
    public void convert(ViewHolder h, ScoreOrderInfo item, int position) {
        h.setText(R.id.name_tv, item.templateName);
        h.setText(R.id.time_tv, item.createTime);
        // statScore is set as given, so any number formatting comes from the model.
        h.setText(R.id.score_tv, item.statScore);
        h.setText(R.id.status_tv, item.resultCodeName);
    }
}
