package com.branoro.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.CalendarInfoResult;

import java.util.ArrayList;
import java.util.List;

/** The entries of the chosen day under the month calendar: time, subject and place. */
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item);
    }

    private final List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> data = new ArrayList<>();
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units) {
        data.clear();
        if (units != null) {
            data.addAll(units);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item = data.get(position);
        holder.time.setText(ScheduleTexts.timeSpan(item.getIsalldayevent(), item.getStarttime(), item.getEndtime()));
        holder.subject.setText(StringUtil.decodeUtf8(item.getSubject()));
        holder.place.setText(StringUtil.decodeUtf8(item.getLocation()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView subject;
        final TextView place;

        ViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.item_schedule_time);
            subject = (TextView) view.findViewById(R.id.item_schedule_subject);
            place = (TextView) view.findViewById(R.id.item_schedule_place);
        }
    }
}
