/*
 * Fills one column of a score report table. Each cell gets a fixed pixel height taken from a
 * parallel list, and row backgrounds alternate for striping. Heights and texts are matched by
 * position.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;

import java.util.List;

public class ScoreReportSmallAdapter extends CommonAdapter<String> {

    private List<Integer> mChildHeight;

    public ScoreReportSmallAdapter(Context context, List<String> datas, List<Integer> childHeight) {
        super(context, datas, R.layout.order_score_report_small_item);
        // The height list is stored only for a non-empty data list.
        if (datas != null && !datas.isEmpty()) {
            this.mChildHeight = childHeight;
        }
    }

    @Override
    public void convert(ViewHolder h, String item, int position) {
        // One height per position is needed. For example, a list of 5 values needs at least 5
        // heights.
        int childNum = mChildHeight.get(position);
        TextView valueTv = (TextView) h.getView(R.id.value_tv);

        valueTv.setText(item);
        valueTv.setHeight(childNum);
        LinearLayout rootLl = (LinearLayout) h.getView(R.id.root_ll);
        // Even positions are white and odd positions use common_bg3, so position 0 starts white
        // and the colours alternate from there.
        rootLl.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.common_bg3);
    }

}
