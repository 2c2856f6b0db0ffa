/*
 * Draws handlers for multi-selection inside a HandlerNotifyWindow, using the same row layout and
 * logic as HandlerCheckboxAdapter. Employee rows show rest, busy or idle status, department rows
 * show a link, and a tap on a row flips its isDefault flag. After each flip the window's
 * updateSelectAllBtn is called so its select-all control matches the items.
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
import com.framework.template.popup.HandlerNotifyWindow;

import java.util.List;

/**
 * 处理人员（多选，默认全选）
 * 
 */
public class HandlerNotifyAdapter extends CommonAdapter<InitDataB>
{

    /**
     * Holds the owning HandlerNotifyWindow. It receives department-link clicks and is told after
     * each toggle to refresh its select-all button.
     */
    private HandlerNotifyWindow mHandlerCheckboxWindow;

    public HandlerNotifyAdapter(Context context, List<InitDataB> mDatas, HandlerNotifyWindow window)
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
        // The checkbox is disabled so that the row, not the box, receives taps.
        hasSelectedCb.setEnabled(false);

        // This is a row-level listener. It needs the row view's tag to be the ViewHolder so it can
        // reach this row's checkbox and item.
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

            // Rest takes priority over load: with workState 2 the remark is blank whatever the
            // count is.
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
                // For count 5, the string "5" fills the busy remark and its first occurrence there
                // is colored red.
                String remark = getContext().getString(R.string.template_busy_remark, Integer.toString(item.count));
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
            // The window's click handler reads the department id from this tag.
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
            // The item comes from the checkbox's tag, which convert sets for the row's current
            // item, so a recycled row toggles the right data.
            InitDataB item = (InitDataB) hasSelectedCb.getTag();
            item.isDefault = !item.isDefault;
            hasSelectedCb.setChecked(item.isDefault);

            mHandlerCheckboxWindow.updateSelectAllBtn();
        }
    };

}
