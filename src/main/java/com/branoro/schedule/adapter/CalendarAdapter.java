package com.branoro.schedule.adapter;

import com.branoro.schedule.widget.calendarexaple.CalendarBean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.schedule.R;

import java.util.HashMap;
import java.util.Map;

/** The day cells of the calendar: the day's number, and a mark under the days that have data. */
public class CalendarAdapter<T> {
    private Map<String, T> data = new HashMap<>();

    /** The data by day ("yyyy-MM-dd"); a day whose value is null has none. */
    public void setData(Map<String, T> data) {
        this.data = data == null ? new HashMap<String, T>() : data;
    }

    public T getData(String date) {
        return data.get(date);
    }

    public View getView(View convertView, ViewGroup parent, CalendarBean bean) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(String.valueOf(bean.day));
        convertView.findViewById(R.id.mark).setVisibility(getData(bean.getDate()) != null ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
