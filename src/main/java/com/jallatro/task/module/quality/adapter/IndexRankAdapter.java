/*
 * Binds rank options as a single-choice list: only the row whose position equals the stored
 * selection gets the selected radio image.
 */
package com.jallatro.task.module.quality.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.RankInfo;

import java.util.List;

public class IndexRankAdapter extends CommonAdapter<RankInfo> {

    /**
     * -1 means nothing is selected; any other value is a position in the adapter data.
     */
    private int selected = -1;

    public IndexRankAdapter(Context context, List<RankInfo> datas) {
        super(context, datas, R.layout.view_index_rank_item);
    }

    @Override
    protected void convert(ViewHolder h, RankInfo item, int position) {
        h.setText(R.id.rank_name, item.rankName);
        h.setText(R.id.rank_desc, item.rankDesc);
        ImageView check = h.getView(R.id.check);
        check.setImageResource(position == selected ? R.drawable.btn_list_radio_pre : R.drawable.btn_list_radio_nor);
    }

    /**
     * Redraws every row, so the previously chosen row loses its mark.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Returns null while nothing is selected; otherwise it returns the entry at the stored
     * position, for example the third rank after setSelected(2).
     */
    public RankInfo getSelected() {
        RankInfo item = null;
        if (getDatas() != null && selected != -1) {
            item = getDatas().get(selected);
        }
        return item;
    }

}
