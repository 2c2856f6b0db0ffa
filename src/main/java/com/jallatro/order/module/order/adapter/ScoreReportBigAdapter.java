/*
 * Fills one column of a score report table. Each cell gets an explicit pixel height from a
 * parallel list, so its rows can line up with another column of the same table.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;

import java.util.List;

public class ScoreReportBigAdapter extends CommonAdapter<String> {

    private List<Integer> mChildHeight;

    public ScoreReportBigAdapter(Context context, List<String> datas, List<Integer> childHeight) {
        super(context, datas, R.layout.order_score_report_big_item);

        if (datas != null && !datas.isEmpty()) {
            // The height list is kept only when there is at least one value to show.
            this.mChildHeight = childHeight;
        }
    }

    @Override
    public void convert(ViewHolder h, String item, int position) {
        // childHeight is indexed by the same position as datas, so it needs at least as many
        // entries. For example, heights [40, 80] make the second cell twice as tall as the first.
        int childNum = mChildHeight.get(position);
        TextView valueTv = (TextView) h.getView(R.id.value_tv);
        valueTv.setHeight(childNum);
        valueTv.setText(item);
    }

}
