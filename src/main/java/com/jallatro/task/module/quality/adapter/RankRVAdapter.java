/*
 * RecyclerView adapter for rank summaries that shows each rank's record count and name, coloured
 * with the theme colour when the rank is checked and grey otherwise.
 */
package com.jallatro.task.module.quality.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.RankInfo;

import java.util.List;

public class RankRVAdapter extends BaseQuickAdapter<RankInfo, BaseViewHolder> {

    public RankRVAdapter(@Nullable List<RankInfo> data) {
        super(R.layout.view_report_rank_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankInfo item) {
        TextView count = helper.getView(R.id.count);
        count.setText(item.recordCount);
        TextView rank_name = helper.getView(R.id.rank_name);
        rank_name.setText(item.rankName);

        // When unchecked, the count and the name use different grey shades; when checked, both use
        // the theme colour.
        count.setTextColor(!item.isChecked ? findColor(R.color.gray1) : findColor(R.color.theme));
        rank_name.setTextColor(!item.isChecked ? findColor(R.color.gray3) : findColor(R.color.theme));
    }
}
