/*
 * Builds a score sheet in a ListView from a flat list, where each item's type selects the row: 0
 * is a person header, 1 an event score line, and 2 the overall total. getView inflates per type
 * and keeps a holder as the view's tag. It relies on getItemViewType and getViewTypeCount so the
 * ListView only hands back a recycled view of the same type. Type 1 rows show applied figures
 * while status is 1, and reviewed figures otherwise.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.NumberOperUtils;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.ScoreListInfo;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter {

    /**
     * Held by reference, and no method here notifies the list. A caller that changes it must call
     * notifyDataSetChanged itself.
     */
    private List<ScoreListInfo> mDatas;
    private LayoutInflater mInflate;

    public ScoreListAdapter(Context context, List<ScoreListInfo> scoreListInfos) {
        this.mDatas = scoreListInfos;
        this.mInflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ScoreListInfo item = (ScoreListInfo) getItem(position);
        if (getItemViewType(position) == 0) {
            ViewHolder1 h = null;
            if (convertView == null) {
                // The layout is picked only when a type 0 view is first inflated: dealPersonNum 1
                // uses item4, and any other value uses item1. A recycled type 0 view is reused
                // with whichever layout it already has.
                if (item.dealPersonNum == 1) {
                    convertView = mInflate.inflate(R.layout.order_score_list_item4, parent, false);
                } else {
                    convertView = mInflate.inflate(R.layout.order_score_list_item1, parent, false);
                }

                h = new ViewHolder1(convertView);
                convertView.setTag(h);
            } else {
                h = (ViewHolder1) convertView.getTag();
            }
            // The name and role are filled only when dealPersonNum is 2. A dealClass of 1 marks
            // the main handler, and any other value a collaborator.
            if (item.dealPersonNum == 2) {
                h.nameTv.setText(item.userName);
                if (item.dealClass==1) {
                    //主处理人
                    h.levelTv.setText(" (主处理人)");
                }else {
                    //协同人
                    h.levelTv.setText(" (协同人)");
                }
            }
        } else if (getItemViewType(position) == 1) {
            ViewHolder2 h = null;
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.order_score_list_item2, parent, false);
                h = new ViewHolder2(convertView);
                convertView.setTag(h);
            } else {
                h = (ViewHolder2) convertView.getTag();
            }

            h.unitTv.setText(item.unit);
            // Status 1 hides the review block and totals the applied figures. Any other status
            // shows it and totals the reviewed figures. A custom ("2") score is its own total,
            // while a standard score uses the NumberOperUtils.mul result of count and per-unit
            // score.
            if (item.status == 1) {
                h.reviewLl.setVisibility(View.INVISIBLE);
                if ("2".equals(item.scoreType)) { //自定义分值
                    h.totalTv.setText(item.applyScore+" ");
                }else {
                    h.totalTv.setText(NumberOperUtils.mul(item.applyNumber,item.applyScore)+" "); //申请总数
                }
            } else {
                h.reviewLl.setVisibility(View.VISIBLE);
                if ("2".equals(item.scoreType)) { //自定义分值
                    h.totalTv.setText(item.reviewScore + " "); //审核总数
                }else {
                    h.totalTv.setText(NumberOperUtils.mul(item.reviewNumber,item.reviewScore)+" "); //审核总数
                }
            }

            // Custom rows label the figures as scores and make the unit block INVISIBLE, so its
            // space is kept. Standard rows show the unit block and label the figures as
            // quantities.
            if ("2".equals(item.scoreType)) { //自定义
                h.scoreNameTv.setText("自定义-"+item.catalogName); //事件项目
                h.unitLl.setVisibility(View.INVISIBLE); //单位分值
                h.applyNumNameTv.setText("申请分值"); //申请
                h.reviewNumNameTv.setText("审核分值"); //审核
                h.applyNumTv.setText(item.applyScore + " 分");
                h.reviewNumTv.setText(item.reviewScore + " 分");
            } else { //标准分值处理
                h.scoreNameTv.setText(item.scoreNameDetail); //事件项目
                h.unitLl.setVisibility(View.VISIBLE);
                h.applyNumNameTv.setText("申请数量"); //申请
                h.reviewNumNameTv.setText("审核数量"); //审核
                // Counts are cast to int before display, so a value such as 2.5 prints as "2 个".
                h.applyNumTv.setText((int) item.applyNumber + " 个");
                h.reviewNumTv.setText((int) item.reviewNumber + " 个");
            }

        } else if (getItemViewType(position) == 2) {
            ViewHolder3 h = null;
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.order_score_list_item3, parent, false);
                h = new ViewHolder3(convertView);
                convertView.setTag(h);
            } else {
                h = (ViewHolder3) convertView.getTag();
            }
            // allScore is shown with one decimal; for example, 12.34 shows as "12.3 分".
            h.totalScoreTv.setText(String.format("%.1f", Double.valueOf(item.allScore))+" 分"); //总分
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position falls back to type 0. Types must stay within 0
        // to 2 to match getViewTypeCount.
        return mDatas != null && mDatas.size() > position ? mDatas.get(position).type : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type by one; 3 covers types 0, 1 and 2.
        return 3; //三种类型
    }

    /**
     * Holder for type 0 rows. Both the item1 and item4 layouts are bound through it, so each needs
     * name_tv and level_tv.
     */
    final class ViewHolder1 {
        public TextView nameTv;  //人员申请人
        public TextView levelTv;

        public ViewHolder1(View v) {
            nameTv = (TextView) v.findViewById(R.id.name_tv); //申请人
            levelTv = (TextView) v.findViewById(R.id.level_tv);
        }
    }

    /**
     * Holder for type 1 rows. Each view is found once per inflation and reused on recycle.
     */
    final class ViewHolder2 {
        public LinearLayout unitLl; //单位类型
        public LinearLayout reviewLl;  //审核ll
        public TextView scoreNameTv; //事件项目
        public TextView unitTv; //单位，分值
        public TextView applyNumTv; //申请数量
        public TextView reviewNumTv; //审核数量
        public TextView totalTv;  //总分值

        public TextView applyNumNameTv; //申请数量/申请分值
        public TextView reviewNumNameTv; //审核数量/审核分值

        public ViewHolder2(View v) {
            unitLl = (LinearLayout) v.findViewById(R.id.unit_ll); //单位类型
            reviewLl = (LinearLayout) v.findViewById(R.id.review_ll); //审核ll
            scoreNameTv = (TextView) v.findViewById(R.id.name_tv);     //事件项目
            unitTv = (TextView) v.findViewById(R.id.unit_tv);          //单位，分值
            applyNumTv = (TextView) v.findViewById(R.id.apply_number_tv); //申请数量
            reviewNumTv = (TextView) v.findViewById(R.id.review_number_tv); //审核数量
            totalTv = (TextView) v.findViewById(R.id.total_tv);            //总分值
            applyNumNameTv = (TextView) v.findViewById(R.id.apply_number_name_tv); //申请数量/申请分值
            reviewNumNameTv = (TextView) v.findViewById(R.id.review_number_name_tv); //审核数量/审核分值
        }
    }

    /**
     * Holder for type 2 rows, which carry only the overall total.
     */
    final class ViewHolder3 {
        public TextView totalScoreTv;  //总分

        public ViewHolder3(View v) {
            totalScoreTv = (TextView) v.findViewById(R.id.total_score_tv);
        }
    }

}
