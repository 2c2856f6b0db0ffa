package com.branoro.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.ScheduleResult;

/** The list of the entries I made: start time and subject. */
public class MyAdapter extends McBaseAdapter<ScheduleResult.DataBean.CalendarsBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_list, parent, false);
        }
        ScheduleResult.DataBean.CalendarsBean item = getItem(position);
        String start = item.getStarttime();
        ((TextView) convertView.findViewById(R.id.item_schedule_time)).setText(start != null && start.length() >= 16 ? start.substring(0, 16) : start);
        ((TextView) convertView.findViewById(R.id.item_schedule_subject)).setText(StringUtil.decodeUtf8(item.getSubject()));
        ((TextView) convertView.findViewById(R.id.item_schedule_place)).setText(item.getInstancetype() == 1 ? R.string.schedule_meeting : R.string.schedule_item);
        return convertView;
    }
}
