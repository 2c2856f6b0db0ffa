/*
 * Multi-select list of handlers: employee rows show a work status and department rows show a link
 * to view that department's staff. Each tap on a row flips the item's isDefault, sets its checkbox
 * to match and calls updateSelectAllBtn on the owning HandlerCheckboxWindow. Taps on the
 * department link go straight to that window, which acts as their click listener.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataB;
import com.framework.template.popup.HandlerCheckboxWindow;

import java.util.List;

/**
 * 处理人员（多选模式） 适配器
 * 
 */
public class HandlerCheckboxAdapter extends CommonAdapter<InitDataB>
{

    /**
     * The owning window receives department-link clicks and is told to refresh its select-all
     * button after every toggle.
     */
    private HandlerCheckboxWindow mHandlerCheckboxWindow;

    public HandlerCheckboxAdapter(Context context, List<InitDataB> mDatas, HandlerCheckboxWindow window)
    {

        super(context, mDatas, R.layout.template_view_handler_checkbox_item);
        mHandlerCheckboxWindow = window;
    }

    @Override
    public void convert(ViewHolder helper, InitDataB item, int position)
    {

        helper.setText(R.id.name_tv, item.value);

        CheckBox hasSelectedCb = helper.getView(R.id.hasSelected_cb);
        hasSelectedCb.setTag(item);
        hasSelectedCb.setChecked(item.isDefault);
        // The checkbox is disabled so that taps fall through to the row, whose listener does the
        // toggling.
        hasSelectedCb.setEnabled(false);

        // One listener serves every row. It expects the row view's tag to be its ViewHolder so it
        // can reach that row's checkbox.
        helper.getConvertView().setOnClickListener(mCheckboxListener);

        // 员工显示忙闲状态，部门显示查看部门员工
        TextView statusTv = helper.getView(R.id.status_tv);
        TextView remarkTv = helper.getView(R.id.remark_tv);
        TextView lookUserTv = helper.getView(R.id.look_user_tv);

        // 员工
        if ("1".equals(item.type))
        {
            statusTv.setVisibility(View.VISIBLE);
            remarkTv.setVisibility(View.VISIBLE);
            lookUserTv.setVisibility(View.GONE);

            // Rest is tested before the task count, so a resting employee with count 3 still shows
            // rest and not busy.
            if (2 == item.workState)// 休息状态
            {
                statusTv.setText(R.string.template_rest);
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.gray3));
                remarkTv.setText("");
            }
            else if (item.count > 0)// 忙
            {
                statusTv.setText(R.string.template_busy);
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                String remark = getContext().getString(R.string.template_busy_remark, Integer.toString(item.count));
                // The count is formatted into the remark, and getSpannableTextColor colors its
                // first occurrence red. For example, with count 3 the first "3" in the remark
                // turns red.
                remarkTv.setText(HandlerRadioAdapter.getSpannableTextColor(getContext(), remark, Integer.toString(item.count)));
            }
            else
            {
                statusTv.setText(R.string.template_idle);
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                remarkTv.setText(R.string.template_idle_remark);
            }
        }
        else
        {
            statusTv.setVisibility(View.GONE);
            remarkTv.setVisibility(View.GONE);
            lookUserTv.setVisibility(View.VISIBLE);
            // The department id travels in the tag so the window's click handler can read which
            // department was tapped.
            lookUserTv.setTag(item.id);
            lookUserTv.setOnClickListener(mHandlerCheckboxWindow);
        }

    }

    View.OnClickListener mCheckboxListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ViewHolder helper = (ViewHolder) v.getTag();
            CheckBox hasSelectedCb = helper.getView(R.id.hasSelected_cb);
            InitDataB item = (InitDataB) hasSelectedCb.getTag();
            item.isDefault = !item.isDefault;
            // The checkbox never gets this click, so its checked state is set here to match the
            // flag.
            hasSelectedCb.setChecked(item.isDefault);

            mHandlerCheckboxWindow.updateSelectAllBtn();
        }
    };

}
