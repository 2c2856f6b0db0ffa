package com.branoro.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.CalendarInfoResult;

/** The entries of the chosen day under the month/week calendar; a day without entries says so. */
public class CalendarListAdapter extends McBaseAdapter<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_list, parent, false);
        }
        CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item = getItem(position);
        TextView time = (TextView) convertView.findViewById(R.id.item_schedule_time);
        TextView subject = (TextView) convertView.findViewById(R.id.item_schedule_subject);
        TextView place = (TextView) convertView.findViewById(R.id.item_schedule_place);
        if (item.isNull()) {
            time.setText("");
            subject.setText(R.string.schedule_no_data);
            place.setText("");
        } else {
            time.setText(ScheduleTexts.timeSpan(item.getIsalldayevent(), item.getStarttime(), item.getEndtime()));
            subject.setText(StringUtil.decodeUtf8(item.getSubject()));
            place.setText(StringUtil.decodeUtf8(item.getLocation()));
        }
        return convertView;
    }
}
