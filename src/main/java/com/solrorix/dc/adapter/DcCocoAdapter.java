/*
 * Shows to-do items as rows with a time column, a title with a type icon, and an optional place
 * line. setData replaces the adapter's copy of the items and redraws everything. onBindViewHolder
 * fills each row from the first flag that matches, checked in the order task, calendar,
 * conference, imip. Every row passes its item to the listener set through setOnItemClickListener.
 * One shared "HH:mm" formatter turns epoch milliseconds into 24-hour times such as 14:05.
 */
package com.solrorix.dc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorix.dc.R;
import com.solrorix.dc.coco.CocoDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 小U数据列表适配器
 */
public class DcCocoAdapter extends RecyclerView.Adapter<DcCocoAdapter.CocoViewHolder> {
    /**
     * This is the adapter's own list; setData copies into it rather than keeping the caller's
     * list.
     */
    private List<CocoDetail> cocoDataList = new ArrayList<>();
    private Context context;
    private SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
    private OnItemClickListener onItemClickListener;


    public DcCocoAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置小U的代办数据
     */
    public void setData(List<CocoDetail> data) {
        cocoDataList.clear();
        // The data must not be null, since addAll would throw on it.
        cocoDataList.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public CocoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CocoViewHolder cocoViewHolder = new CocoViewHolder(LayoutInflater.from(context).inflate(R.layout.dc_view_coco_item,
                parent, false));
        return cocoViewHolder;
    }

    @Override
    public void onBindViewHolder(CocoViewHolder holder, int position) {
        CocoDetail data = cocoDataList.get(position);
        if (data.isTask()) {
            //啊啊啊~~~硬编码
            String deadLine = "截止";

            // The deadline is epoch milliseconds, and the text is the time, a newline, then the
            // label, for example "17:30\n截止".
            String timeStr = timeSdf.format(new Date(data.getDeadline())) + "\n" + deadLine;
            // The label's range is found by search; for "17:30\n截止" the start is 6 and the end is
            // 8, so only the label turns red.
            int startIndex = timeStr.indexOf(deadLine);
            int endIndex = startIndex + deadLine.length();
            SpannableStringBuilder spannableStr = new SpannableStringBuilder(timeStr);
            spannableStr.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.time.setText(spannableStr);

            //显示不同tag，设置文本
            Drawable leftIcon = ContextCompat.getDrawable(context, R.drawable.dc_ic_coco_task_tag);
            holder.content.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null ,null);
            holder.content.setText(data.getContent());
            // Each branch sets the place visibility explicitly, because a recycled holder may
            // still show a place from an earlier conference row.
            holder.place.setVisibility(View.GONE);
        } else if (data.isCalendar()) {
            // An all-day flag of 1 shows "全天" alone; any other value shows the start and end times
            // on two lines.
            holder.time.setText(data.getAllDayFlag() == 1 ? "全天" : timeSdf.format(new Date(data.getStartTime())) +
                    "\n" + timeSdf.format(new Date(data.getEndTime())));
            Drawable leftIcon = ContextCompat.getDrawable(context, R.drawable.dc_ic_coco_calendar_tag);
            holder.content.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null ,null);
            holder.content.setText(data.getTitle());
            holder.place.setVisibility(View.GONE);
        } else if (data.isConference()) {
            holder.time.setText(timeSdf.format(new Date(data.getStartTime())) +
                    "\n" + timeSdf.format(new Date(data.getEndTime())));
            Drawable leftIcon = ContextCompat.getDrawable(context, R.drawable.dc_ic_coco_conference_tag);
            holder.content.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null ,null);
            holder.content.setText(data.getTitle());
            // An empty or null location hides the place line instead of showing the bare "地点："
            // prefix.
            if (!TextUtils.isEmpty(data.getLocation())) {
                holder.place.setVisibility(View.VISIBLE);
                holder.place.setText("地点：" + data.getLocation());
            } else {
                holder.place.setVisibility(View.GONE);
            }
        } else if (data.isImip()) {
            //邮件日程直接显示成新增的日程布局
            holder.time.setText(timeSdf.format(new Date(data.getHbmStartTime())) +
                    "\n" + timeSdf.format(new Date(data.getHbmFinishTime())));
            // Imip items take their times from the hbm start and finish fields instead of the
            // start and end times.
            holder.content.setText(data.getTitle());
            // The icon value "meeting" draws the row like a conference, with a location line. Any
            // other icon draws it like a calendar entry, with the detailed text in the place line.
            if (!TextUtils.isEmpty(data.getIcon()) && TextUtils.equals(data.getIcon(), "meeting")) {
                //再兼容会议绘制
                if (!TextUtils.isEmpty(data.getLocation())) {
                    holder.place.setVisibility(View.VISIBLE);
                    holder.place.setText("地点：" + data.getLocation());
                } else {
                    holder.place.setVisibility(View.GONE);
                }
                Drawable leftIcon = ContextCompat.getDrawable(context, R.drawable.dc_ic_coco_conference_tag);
                holder.content.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null ,null);
            } else {
                if (!TextUtils.isEmpty(data.getDetailed())) {
                    holder.place.setVisibility(View.VISIBLE);
                    holder.place.setText(data.getDetailed());
                } else {
                    holder.place.setVisibility(View.GONE);
                }
                Drawable leftIcon = ContextCompat.getDrawable(context, R.drawable.dc_ic_coco_calendar_tag);
                holder.content.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null ,null);
            }
        }
        // An item matching none of the four flags leaves the holder's time, content and place as
        // last bound; only this listener is replaced. The listener field is read at click time, so
        // a listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The field is never set to null in the shown code, so this check only guards the initial
        // state.
        return cocoDataList != null ? cocoDataList.size() : 0;
    }


    /**
     * 点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * This inner class holds the three text views that every branch of onBindViewHolder writes to.
     */
    class CocoViewHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public TextView place;
        public TextView content;

        public CocoViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
            place = itemView.findViewById(R.id.place);
        }
    }

    /**
     * The callback receives the bound item itself, not its position.
     */
    public interface OnItemClickListener {
        void onClick(CocoDetail data);
    }
}
