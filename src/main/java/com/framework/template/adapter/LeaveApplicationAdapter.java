/*
 * Shows leave records, one row each, with the leave type name and a labelled start time, end time
 * and reason.
 */
package com.framework.template.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataK;

import java.util.List;

/**
 * 请假类型适配器
 * 
 */
public class LeaveApplicationAdapter extends CommonAdapter<InitDataK>
{

    public LeaveApplicationAdapter(Context context, List<InitDataK> mDatas)
    {
        super(context, mDatas, R.layout.tempalte_view_leave_application_item);
    }

    @Override
    public void convert(ViewHolder helper, InitDataK item, int position)
    {
        helper.setText(R.id.name, item.leave_type_name);
        // This is plain string concatenation, so a null field shows as the text "null" after its
        // label.
        helper.setText(R.id.begin, "请假开始时间："+item.leave_start_time);
        helper.setText(R.id.end, "请假结束时间："+item.leave_end_time);
        helper.setText(R.id.reason, "请假原因："+item.leave_reason);
    }

}
