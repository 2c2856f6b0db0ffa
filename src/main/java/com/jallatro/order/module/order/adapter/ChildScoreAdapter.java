/*
 * Renders a score row in one of two layouts fixed at construction. Type 1 shows the total score
 * for the chosen count, and any other type shows the score per unit. The item's own dataType then
 * picks between a quantity stepper with an inline score and a clear-button row whose score view is
 * itself clickable. All clickable views report to the hosting context as a shared listener and
 * carry the bound item as their tag.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.score.ScoreItem;
import com.jallatro.order.R;

import java.util.List;

public class ChildScoreAdapter extends CommonAdapter<ScoreItem> {

    /**
     * The constructor's context must implement View.OnClickListener, otherwise construction throws
     * ClassCastException.
     */
    private View.OnClickListener mListener;
    private String mUnitDesc = "分/";
    private int mType;

    public ChildScoreAdapter(Context context, List<ScoreItem> mDatas, int type) {
        super(context, mDatas, R.layout.order_select_scoreservice_item2);
        mListener = (View.OnClickListener) context;
        mType = type;
    }

    @Override
    public void convert(ViewHolder h, ScoreItem item, int position) {
        LinearLayout rootCL = h.getView(R.id.root_cl);
        TextView nameTv = h.getView(R.id.name_tv);
        TextView subPopUnitTv = h.getView(R.id.sub_pop_unit_tv);
        TextView popScoreTv = h.getView(R.id.pop_score_tv);
        TextView scoreTv = h.getView(R.id.score_tv);
        TextView unitTv = h.getView(R.id.unit_tv);
        TextView numEt = h.getView(R.id.num_et);
        ImageView minusIv = h.getView(R.id.minus_iv);
        ImageView plusIv = h.getView(R.id.plus_iv);
        TextView clearOtherTv = h.getView(R.id.clear_other_tv);

        clearOtherTv.setTag(item);
        numEt.setTag(item);
        minusIv.setTag(item);
        plusIv.setTag(item);
        popScoreTv.setTag(item);

        minusIv.setOnClickListener(mListener);
        plusIv.setOnClickListener(mListener);
        clearOtherTv.setOnClickListener(mListener);
        numEt.setOnClickListener(mListener);
        popScoreTv.setOnClickListener(mListener);

        // At 9999 or more the plus icon switches to its disabled drawable, but the listener stays
        // attached, so any limit on further increments lies with the listener.
        if (item.useCount >= 9999) plusIv.setImageResource(R.drawable.btn_canteen_add_dis);
        else plusIv.setImageResource(R.drawable.btn_canteen_add);

        int dataType = item.dataType;
        if (1 == mType) {
            subPopUnitTv.setVisibility(View.VISIBLE);
            nameTv.setLines(1);
            nameTv.setEllipsize(TextUtils.TruncateAt.END);

            // Both score views get the product; for example, score 4 and useCount 3 give "12.0 ".
            // String.format uses the default locale, so the decimal separator can differ. Only one
            // of the two views is visible, as chosen by dataType below.
            double totalPrice = NumberOperUtils.mul(item.score, item.useCount);
            popScoreTv.setText(String.format("%.1f ", totalPrice));
            scoreTv.setText(String.format("%.1f ", (double) (item.score * item.useCount)));

            if (1 == dataType) {
                nameTv.setText(item.scoreName);
            } else {
                nameTv.setText(item.scoreNameDetail);
            }

        } else {
            subPopUnitTv.setVisibility(View.GONE);
            // Per-unit mode: the bare score followed by the per-unit suffix and the item's unit.
            scoreTv.setText(String.format("%.1f ", (double) item.score));
            unitTv.setText(mUnitDesc + item.unit);
            nameTv.setText(item.scoreName);
        }

        // dataType 0 rows show the stepper and the inline score. Any other value swaps these for
        // the clear button and the clickable pop score view.
        if (0 == dataType) {
            numEt.setText(NumberOperUtils.formatFloatNumber(item.useCount));
            minusIv.setVisibility(item.useCount > 0 ? View.VISIBLE : View.GONE);
            numEt.setVisibility(item.useCount > 0 ? View.VISIBLE : View.GONE);
            plusIv.setVisibility(View.VISIBLE);
            clearOtherTv.setVisibility(View.GONE);
            scoreTv.setVisibility(View.VISIBLE);
            popScoreTv.setVisibility(View.GONE);

        } else {
            rootCL.requestLayout();
            minusIv.setVisibility(View.GONE);
            plusIv.setVisibility(View.GONE);
            numEt.setVisibility(View.GONE);
            clearOtherTv.setVisibility(View.VISIBLE);
            scoreTv.setVisibility(View.GONE);
            popScoreTv.setVisibility(View.VISIBLE);
        }
    }

}
