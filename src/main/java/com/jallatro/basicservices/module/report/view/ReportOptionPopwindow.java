/*
 * Popup window that lists report filter groups, each as a grid of check boxes, and sends the
 * chosen values back to ReportFormActivity. The shared state is the ReportOptionInfo list passed
 * in. Each option's isSelect flag is both what the grids draw and what the finish button reads, so
 * check-box changes, reset and adapter binding all work by changing those flags and refreshing the
 * matching grid. Each grid is tagged with its ReportOptionInfo so listeners can find it again with
 * findViewWithTag.
 */
package com.jallatro.basicservices.module.report.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.view.scroll.NoScrollGridView;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.report.model.OptionInfo;
import com.jallatro.basicservices.module.report.model.ReportOptionInfo;
import com.jallatro.basicservices.module.report.ui.ReportFormActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportOptionPopwindow extends BasePopupWindowV2 {
    private LinearLayout mOptionView;
    private List<ReportOptionInfo> infoList;
    /**
     * Keeps each group single-choice: checking a box marks only that option selected within its
     * group and redraws the group's grid, while unchecking only clears that option. One instance
     * is shared by every check box through OptionAdapter.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox cb = (CheckBox) buttonView.findViewById(R.id.opt_check);
            // The tag is the option the box shows, set in OptionAdapter.convert.
            OptionInfo optInfo = (OptionInfo) cb.getTag();
            if (isChecked) {
                cb.setBackgroundResource(R.drawable.b3_fill_c4_oval);
                for (ReportOptionInfo mInfo : infoList) {
                    if (mInfo.optList.contains(optInfo)) {
                        //同类型的单选按钮遍历 设置选择的条目数据
                        for (OptionInfo opt : mInfo.optList) {
                            // Options are matched by hashCode, so in a group [a, b, c], checking b
                            // leaves only b with isSelect true.
                            opt.isSelect = (opt.hashCode() == optInfo.hashCode());
                        }
                        // The grid is found through the tag set in initDatas; the redraw updates
                        // the other boxes' checked state and background.
                        View gridView = findViewById(R.id.option_view).findViewWithTag(mInfo);
                        if (gridView != null && gridView instanceof NoScrollGridView) {
                            NoScrollGridView nsg = (NoScrollGridView) gridView;
                            OptionAdapter mOptionAdapter = (OptionAdapter) nsg.getAdapter();
                            mOptionAdapter.notifyDataSetChanged();
                        }
                        // The search stops at the first group whose list contains the option.
                        break;
                    }
                }
            } else {
                // Only this option changes, so a group can end up with no selection, which the
                // finish button then rejects.
                optInfo.isSelect = false;
                cb.setBackgroundResource(R.drawable.b5_stroke_c4_oval);
            }
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.reset_opt) {
                resetSelectOption();
            } else if (id == R.id.finish_opt) {
                // Only a ReportFormActivity can receive the values; in any other context the
                // finish button does nothing.
                if (getContext() != null && getContext() instanceof ReportFormActivity) {
                    ReportFormActivity mReportFormActivity = (ReportFormActivity) getContext();
                    Map<String, String> param = new HashMap<>();
                    if (infoList != null) {
                        for (ReportOptionInfo mInfo : infoList) {
                            boolean isSelectAll = false;
                            if (mInfo.optList != null) {
                                // The first selected option of the group becomes its value, keyed
                                // by the group's param name.
                                for (OptionInfo opt : mInfo.optList) {
                                    if (opt.isSelect) {
                                        isSelectAll = true;
                                        param.put(mInfo.param, opt.key);
                                        break;
                                    }
                                }
                            }
                            // A group with no selected option, or with a null option list, stops
                            // the whole submission with a prompt naming that group, and nothing is
                            // sent.
                            if (isSelectAll == false) {
                                show("请选择" + mInfo.name);
                                return;
                            }
                        }
                    }
                    // Reached only when every group had a selection; an empty infoList leaves
                    // param empty and shows please_select_option instead.
                    if (param.size() > 0) {
                        mReportFormActivity.loadReportDate(param);
                        dismiss();
                    } else {
                        show(R.string.please_select_option);
                    }
                }
            }
        }
    };

    /**
     * The list is kept by reference, so the isSelect flags the activity sets on these same objects
     * are the ones the grids draw and the finish button reads.
     */
    public ReportOptionPopwindow(Context context, List<ReportOptionInfo> infoList) {
        super(context);
        this.infoList = infoList;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        fullScreen(false);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.report_pop;
    }

    @Override
    protected void initViews() {
        mOptionView = (LinearLayout) findViewById(R.id.option_view);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.reset_opt).setOnClickListener(mOnClickListener);
        findViewById(R.id.finish_opt).setOnClickListener(mOnClickListener);
    }

    @Override
    protected void initDatas() {
        // Adds one titled grid per group that has options. Groups with an empty list get no grid,
        // so the reset and check listeners find nothing for them.
        if (infoList != null && !infoList.isEmpty()) {
            View childView = null;
            for (ReportOptionInfo mInfo : infoList) {
                if (mInfo.optList.size() > 0) {
                    childView = LayoutInflater.from(getContext()).inflate(R.layout.report_option_gird, null);
                    TextView tv = (TextView) childView.findViewById(R.id.option_name);
                    tv.setText(mInfo.name);
                    NoScrollGridView nsg = (NoScrollGridView) childView.findViewById(R.id.option_gird);
                    OptionAdapter mOptionAdapter = new OptionAdapter(getContext(), mInfo.optList, R.layout.report_opt_check);
                    nsg.setAdapter(mOptionAdapter);
                    mOptionAdapter.notifyDataSetChanged();
                    // The tag links the grid back to its group for findViewWithTag in the check
                    // listener and in resetSelectOption.
                    nsg.setTag(mInfo);
                    mOptionView.addView(childView);
                }
            }
        }
    }

    /**
     * Restores the default choice: the first option of each shown group is selected and the rest
     * cleared, so [a, b, c] becomes a=true, b=false, c=false, matching the defaults the activity
     * sends on first load. Nothing is sent to the page until finish is pressed.
     */
    private void resetSelectOption() {
        if (infoList != null) {
            for (ReportOptionInfo mInfo : infoList) {
                View gridView = findViewById(R.id.option_view).findViewWithTag(mInfo);
                if (gridView != null && gridView instanceof NoScrollGridView) {
                    NoScrollGridView nsg = (NoScrollGridView) gridView;
                    List<OptionInfo> list = mInfo.optList;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            OptionInfo info = list.get(i);
                            info.isSelect = (i == 0 ? true : false);
                        }
                    }
                    OptionAdapter mOptionAdapter = (OptionAdapter) nsg.getAdapter();
                    mOptionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Binds one check box per option of a group, drawing its checked state and background from
     * isSelect.
     */
    public class OptionAdapter extends CommonAdapter<OptionInfo> {

        public OptionAdapter(Context context, List<OptionInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, OptionInfo item, int position) {
            CheckBox cb = (CheckBox) helper.getView(R.id.opt_check);
            cb.setText(item.value);
            // The tag is set before setChecked, so if a reused view still carries the shared
            // listener, any callback fired by setChecked reads the current option.
            cb.setTag(item);
            cb.setChecked(item.isSelect);
            cb.setOnCheckedChangeListener(mOnCheckedChangeListener);
            if (item.isSelect) {
                cb.setBackgroundResource(R.drawable.b3_fill_c4_oval);
            } else {
                cb.setBackgroundResource(R.drawable.b5_stroke_c4_oval);
            }
        }
    }
}
