/*
 * Lets the user pick one option in each of three filter groups (timeout, integral order and dealer
 * type) from grids in a bottom popup at most 70% of the screen high. The constructor's ids give
 * the preselected option for each group. initDatas builds each group's options and marks the one
 * whose id matches, and tapping an option checks it alone within its group. The OK button closes
 * the popup and reports the checked id of each group, in that order, through the listener.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.view.dialog.model.IdStringInfo;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多筛选条件
 */
public class MoreFilterConditionWindow extends BasePopupWindowV2 implements View.OnClickListener, AdapterView.OnItemClickListener {


    private SelectMoreConditionListener mSelectMoreConditionListener;

    private GridView mTimeoutGv;
    private GridView mIntegralGv;
    private GridView mDealerTypeGv;

    private List<IdStringInfo> mTimeoutTypes;
    private List<IdStringInfo> mIntegralTypes;
    private List<IdStringInfo> mDealerTypes;

    private String[] mSelectedIds;

    /**
     * ids must hold at least three entries, ordered timeout, integral, dealer type; fewer makes
     * initDatas throw. A null or unmatched entry leaves that group with nothing checked.
     */
    public MoreFilterConditionWindow(Context context, SelectMoreConditionListener selectMoreConditionListener, String... ids) {
        super(context);
        mSelectMoreConditionListener = selectMoreConditionListener;
        mSelectedIds = ids;
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_more_filter_condition_ppw;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        // On a 2000-pixel-high screen this caps the popup at 1400 pixels.
        setMaxHeight((int) (getScreenHeight() * 0.7));
    }

    @Override
    protected void initViews() {

        mTimeoutGv = (GridView) findViewById(R.id.timeout_gv);
        mIntegralGv = (GridView) findViewById(R.id.integral_gv);
        mDealerTypeGv = (GridView) findViewById(R.id.dealer_type_gv);
    }

    @Override
    protected void initEvents() {
        mTimeoutGv.setOnItemClickListener(this);
        mIntegralGv.setOnItemClickListener(this);
        mDealerTypeGv.setOnItemClickListener(this);

        findViewById(R.id.ok_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        mTimeoutTypes = new ArrayList<>();
        // Each option is checked by comparing its id with the preselected one, so passing "1"
        // first starts with the timeout grid's second option marked.
        mTimeoutTypes.add(new IdStringInfo("0", "全部", "0".equals(mSelectedIds[0])));
        mTimeoutTypes.add(new IdStringInfo("1", "超时", "1".equals(mSelectedIds[0])));
        mTimeoutTypes.add(new IdStringInfo("2", "未超时", "2".equals(mSelectedIds[0])));
        mTimeoutGv.setAdapter(new MoreFilterConditionAdapter(getContentView().getContext(), mTimeoutTypes));

        mIntegralTypes = new ArrayList<>();
        mIntegralTypes.add(new IdStringInfo("-1", "全部", "-1".equals(mSelectedIds[1])));
        mIntegralTypes.add(new IdStringInfo("1", "积分工单", "1".equals(mSelectedIds[1])));
        mIntegralTypes.add(new IdStringInfo("0", "非积分工单", "0".equals(mSelectedIds[1])));
        mIntegralGv.setAdapter(new MoreFilterConditionAdapter(getContentView().getContext(), mIntegralTypes));

        mDealerTypes = new ArrayList<>();
        mDealerTypes.add(new IdStringInfo("-1", "全部", "-1".equals(mSelectedIds[2])));
        mDealerTypes.add(new IdStringInfo("1", "地产", "1".equals(mSelectedIds[2])));
        mDealerTypes.add(new IdStringInfo("0", "物业", "0".equals(mSelectedIds[2])));
        mDealerTypeGv.setAdapter(new MoreFilterConditionAdapter(getContentView().getContext(), mDealerTypes));
    }

    @Override
    public void onClick(View v) {
        if (R.id.ok_tv == v.getId()) {
            dismiss();
            if (mSelectMoreConditionListener != null) {
                // These defaults are reported for any group with nothing checked: "0" for timeout,
                // "-1" for integral and "0" for dealer type.
                String timeoutid = "0";
                String integralid = "-1";
                String dealerTypeid = "0";

                // Each loop takes the first checked option; the tap handler keeps at most one
                // option checked per group.
                for (IdStringInfo item : mTimeoutTypes) {
                    if (item.isChecked) {
                        timeoutid = item.id;
                        break;
                    }
                }
                for (IdStringInfo item : mIntegralTypes) {
                    if (item.isChecked) {
                        integralid = item.id;
                        break;
                    }
                }

                for (IdStringInfo item : mDealerTypes) {
                    if (item.isChecked) {
                        dealerTypeid = item.id;
                        break;
                    }
                }

                // Starting from ids ("0", "-1", "-1"), tapping the integral grid's second option
                // and leaving the other groups alone makes this report "0", "1", "-1".
                mSelectMoreConditionListener.moreConditionCallBack(timeoutid, integralid, dealerTypeid);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped grid is told apart by its view id. Its list is rewritten so that only the
        // tapped position stays checked, and then its adapter redraws.
        if (R.id.timeout_gv == parent.getId()) {
            for (int i = 0; i < mTimeoutTypes.size(); i++) {
                mTimeoutTypes.get(i).isChecked = (i == position);
            }
            ((CommonAdapter) mTimeoutGv.getAdapter()).notifyDataSetChanged();
        } else if (R.id.integral_gv == parent.getId()) {
            for (int i = 0; i < mIntegralTypes.size(); i++) {
                mIntegralTypes.get(i).isChecked = (i == position);
            }
            ((CommonAdapter) mIntegralGv.getAdapter()).notifyDataSetChanged();
        } else if (R.id.dealer_type_gv == parent.getId()) {
            for (int i = 0; i < mDealerTypes.size(); i++) {
                mDealerTypes.get(i).isChecked = (i == position);
            }
            ((CommonAdapter) mDealerTypeGv.getAdapter()).notifyDataSetChanged();
        }
    }


    /**
     * The ids arrive as a varargs array of three.
     */
    public interface SelectMoreConditionListener {
        void moreConditionCallBack(String... ids);
    }


    class MoreFilterConditionAdapter extends CommonAdapter<IdStringInfo> {

        public MoreFilterConditionAdapter(Context context, List<IdStringInfo> datas) {
            super(context, datas, R.layout.order_more_filter_condition_item);
        }

        @Override
        public void convert(ViewHolder h, IdStringInfo item, int position) {
            // Checked options are drawn in the theme color on an outlined background; unchecked
            // ones are gray on a filled background.
            TextView nameTv = (TextView) h.getView(R.id.name_tv);
            nameTv.setText(item.name);
            if (item.isChecked) {
                nameTv.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                nameTv.setBackgroundResource(R.drawable.b1_stroke_c4_oval);
            } else {
                nameTv.setTextColor(ContextCompat.getColor(getContext(), R.color.gray1));
                nameTv.setBackgroundResource(R.drawable.bg3_fill_c4_oval);
            }
        }

    }
}
