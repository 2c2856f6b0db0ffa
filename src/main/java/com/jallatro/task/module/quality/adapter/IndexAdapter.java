/*
 * Binds quality-check index rows, with a report mode fixed at construction. Report mode shows the
 * deduction, the record count and the report area, while the other mode can show a photographed
 * mark instead. A separate select mode, switched through notifyDataSetChanged(boolean), shows a
 * check image on each row. Taps on the record-count text come back to this adapter's onClick,
 * which opens RecordListActivity for the index stored in that view's tag.
 */
package com.jallatro.task.module.quality.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.activity.RecordListActivity;
import com.jallatro.task.module.quality.model.IndexInfo;

import java.util.List;

public class IndexAdapter extends CommonAdapter<IndexInfo> implements View.OnClickListener {

    /**
     * The two-argument constructor keeps these defaults: report mode off, score mode null and
     * select mode off.
     */
    private boolean mIsReport = false;
    /**
     * Only the value "3" makes the rank name and total score views visible.
     */
    private String mScoreMode;
    private boolean mIsSelect = false;

    public IndexAdapter(Context context, List<IndexInfo> mDatas) {
        super(context, mDatas, R.layout.view_index_item);
    }

    public IndexAdapter(Context context, List<IndexInfo> mDatas, boolean isReport, String scoreMode) {
        this(context, mDatas);
        this.mIsReport = isReport;
        this.mScoreMode = scoreMode;
    }

    /**
     * Stores the select mode and redraws the rows. The inherited no-argument notifyDataSetChanged
     * keeps whatever mode was last set.
     */
    public void notifyDataSetChanged(boolean isSelect) {
        this.mIsSelect = isSelect;
        super.notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, IndexInfo item, int position) {

        helper.setText(R.id.pro_classific, item.proName + " - " + item.classificName);
        helper.setText(R.id.title, item.checkIndex);
        helper.setText(R.id.code, "#" + item.indexCode);

        TextView status = helper.getView(R.id.status);
        // The status badge shows only when instState is "2" and a result name exists. A
        // checkResult of "1" gets the b1 background; any other result the b2 one.
        if ("2".equals(item.instState) && !TextUtils.isEmpty(item.checkResultName)) {
            status.setText(item.checkResultName);
            if ("1".equals(item.checkResult)) {
                status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.b1_fill_c4_oval));
            } else {
                status.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.b2_fill_c4_oval));
            }
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        ImageView check = helper.getView(R.id.checked);
        if (mIsSelect) {
            check.setVisibility(View.VISIBLE);
            check.setImageResource(item.isSelected ? R.drawable.btn_list_check : R.drawable.btn_list_radio_nor);
        } else {
            check.setVisibility(View.GONE);
        }

        helper.getView(R.id.cached).setVisibility(item.hasRecordData ? View.VISIBLE : View.GONE);
        helper.setText(R.id.sub_score, "-" + item.subScore + "分");
        helper.getView(R.id.sub_score).setVisibility((mIsReport && Double.parseDouble(item.subScore) > 0) ? View.VISIBLE : View.GONE);

        TextView totalRecord = helper.getView(R.id.total_record);
        totalRecord.setText("共" + item.totalRecordNum + "条现场记录");
        // The tag lets the single shared onClick know which row's index was tapped.
        totalRecord.setTag(item);
        totalRecord.setOnClickListener(this);
        // totalRecordNum is parsed only in report mode, and a count of 0 hides the text.
        totalRecord.setVisibility((mIsReport && Integer.parseInt(item.totalRecordNum) > 0) ? View.VISIBLE : View.GONE);

        TextView rankName = helper.getView(R.id.rank_name);
        TextView score = helper.getView(R.id.score);
        if ("3".equals(mScoreMode)) {
            rankName.setText(item.rankName);
            score.setText(item.totalScore);
            rankName.setVisibility(TextUtils.isEmpty(item.rankName) ? View.GONE : View.VISIBLE);
            score.setVisibility(View.VISIBLE);
        } else {
            rankName.setVisibility(View.GONE);
            score.setVisibility(View.GONE);
        }

        helper.getView(R.id.report_ll).setVisibility(mIsReport ? View.VISIBLE : View.GONE);
        // The photographed mark shows only outside report mode and only when isTakePhoto is "1".
        helper.getView(R.id.photographed).setVisibility((!mIsReport && "1".equals(item.isTakePhoto)) ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Opens the record list for the tapped index, passing its instId, the fixed source marker
        // "4" and its community id.
        IndexInfo index = (IndexInfo) v.getTag();
        Intent intent = new Intent(getContext(), RecordListActivity.class);
        intent.putExtra("extra_data1", index.instId);
        intent.putExtra("extra_from", "4");
        intent.putExtra("organ_id", index.communityId);
        getContext().startActivity(intent);
    }
}
