/*
 * Renders score items for review in two forms: standard items with a count stepper and a computed
 * total, and custom items with a single tappable score. Taps on the minus, plus, count and score
 * views all go to the hosting context. Each of those views carries its ScoreItem as a tag, so one
 * handler knows which item to change.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.score.ScoreItem;
import com.jallatro.order.R;

import java.util.List;

public class ReviewScoreDetailAdapter extends CommonAdapter<ScoreItem> {

    private View.OnClickListener mListener;
    /**
     * Placed between the per-unit score and the unit name to form the standard item's unit line.
     */
    private String unitStr = " "+"分/";

    public ReviewScoreDetailAdapter(Context context, List<ScoreItem> mDatas) {
        super(context, mDatas, R.layout.order_review_score_detail_item);
        // The context must implement View.OnClickListener, otherwise this cast throws
        // ClassCastException at construction.
        mListener = (View.OnClickListener) context;
    }

    @Override
    public void convert(ViewHolder h, ScoreItem item, int position) {
        TextView nameTv = (TextView) h.getView(R.id.name_tv);          //事件项目
        TextView unitTypeTv = (TextView) h.getView(R.id.unit_type_tv); //单位类型
        TextView popScoreTv = (TextView) h.getView(R.id.pop_score_tv); //弹出窗口分值
        TextView scoreTv = (TextView) h.getView(R.id.score_tv);        //总分
        TextView numEt = (TextView) h.getView(R.id.num_et);

        ImageView minusIv = (ImageView) h.getView(R.id.minus_iv); //-号
        ImageView plusIv = (ImageView) h.getView(R.id.plus_iv); //+号

        // Tags and listeners are reset on every bind because rows are recycled. A stale tag would
        // make a tap act on the previously shown item.
        numEt.setTag(item);
        minusIv.setTag(item);
        plusIv.setTag(item);
        popScoreTv.setTag(item);

        minusIv.setOnClickListener(mListener);
        plusIv.setOnClickListener(mListener);
        numEt.setOnClickListener(mListener);
        popScoreTv.setOnClickListener(mListener);

        if ("1".equals(item.scoreType)) {  //标准分值
            nameTv.setText(item.catalogName+"-"+item.scoreName);
            unitTypeTv.setText(item.score + unitStr + item.unit);
            // The total is the NumberOperUtils.mul result of useCount and score, shown with one
            // decimal and a trailing space. For example, 4.25 prints as "4.3 " in the usual
            // half-up rounding.
            scoreTv.setText(String.format("%.1f ", Double.valueOf(NumberOperUtils.mul(item.useCount, item.score))));
            numEt.setText(Integer.toString((int) item.useCount));
            // With zero uses, the minus button and the count are hidden and only plus is offered.
            minusIv.setVisibility(item.useCount > 0 ? View.VISIBLE : View.GONE);
            numEt.setVisibility(item.useCount > 0 ? View.VISIBLE : View.GONE);
            plusIv.setVisibility(View.VISIBLE);
            scoreTv.setVisibility(View.VISIBLE);
            popScoreTv.setVisibility(View.GONE);
            unitTypeTv.setVisibility(View.VISIBLE);
            // revUseCount caps the count. With a cap of 3, plus is enabled at counts 0, 1 and 2
            // and greyed out and unclickable at 3.
            if (item.useCount<item.revUseCount) {
                plusIv.setImageResource(R.drawable.btn_canteen_add);
                plusIv.setClickable(true);
            }else {
                plusIv.setImageResource(R.drawable.btn_canteen_add_dis);
                plusIv.setClickable(false);
            }
        } else { //自定义分值
            // Any scoreType other than "1", including null, is rendered as a custom score.
            nameTv.setText("自定义-"+item.remark); //备注
            popScoreTv.setText(String.format("%.1f ", Double.valueOf(item.score)));
            minusIv.setVisibility(View.GONE);
            plusIv.setVisibility(View.GONE);
            numEt.setVisibility(View.GONE);
            scoreTv.setVisibility(View.GONE);
            popScoreTv.setVisibility(View.VISIBLE);
            unitTypeTv.setVisibility(View.GONE);
        }
    }

}
