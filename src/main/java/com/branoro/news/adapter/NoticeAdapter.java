/*
 * Turns NoticeResult items into item_notice list rows and reuses each row's ViewHolder through the
 * view tag. getView splits a title into an optional bracketed tag, shown in its own view, and the
 * rest of the title. It also shows only the date part of the creation time. convertTime formats
 * relative times with the date formats that the constructor creates through afterInject, so those
 * formats must exist before it runs.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NoticeResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NoticeAdapter extends McBaseAdapter<NoticeResult> {

    Context context;

    /**
     * Created once in afterInject and shared by every call. SimpleDateFormat keeps internal state,
     * so these must be used from one thread at a time.
     */
    SimpleDateFormat format1;
    SimpleDateFormat format2;
    SimpleDateFormat format3;
    SimpleDateFormat format4;
    SimpleDateFormat format5;

    LayoutInflater mInflate;

    @BindString(R.string.yesterday)
    String yesterday;

    public NoticeAdapter(Context context) {
        super();
        this.context = context;
        mInflate = LayoutInflater.from(context);
        afterInject();
    }

    void afterInject() {
        format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format2 = new SimpleDateFormat("MM");
        format3 = new SimpleDateFormat("dd");
        format4 = new SimpleDateFormat("HH:mm");
        format5 = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to recycle. The row is inflated with the parent
        // so it gets layout params, but it is not attached, because the ListView adds it. The
        // holder is stored in the tag so a reused row skips the view lookups.
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NoticeResult data = getItem(position);
        if (data != null) {
            // ASCII brackets are checked before full-width ones. The tag is the text between the
            // first opening bracket and the first closing bracket after it, and the title is everything after that
            // closing bracket. For example, "[HR] Rota" shows tag "HR" and title "Rota". Text
            // before the opening bracket is dropped.
            if (data.title.contains("[") && data.title.indexOf("]", data.title.indexOf("[")) >= 0) {
                int start = data.title.indexOf("[");
                int end = data.title.indexOf("]", start);

                holder.item_notice_tag.setVisibility(View.VISIBLE);
                // The brackets are left out of the tag. An empty pair such as "[]Memo" still shows
                // the tag view, with empty text, and the title "Memo".
                holder.item_notice_tag.setText(data.title.substring(start + 1, end).trim());
                holder.item_notice_title.setText(data.title.substring(end + 1).trim());

            } else if (data.title.contains("【") && data.title.indexOf("】", data.title.indexOf("【")) >= 0) {
                // Reached only when no ASCII pair matched, so "【IT】Upgrade" shows tag "IT" and
                // title "Upgrade". A title such as "[IT】x" matches neither pair.
                int start = data.title.indexOf("【");
                int end = data.title.indexOf("】", start);

                holder.item_notice_tag.setVisibility(View.VISIBLE);
                holder.item_notice_tag.setText(data.title.substring(start + 1, end).trim());
                holder.item_notice_title.setText(data.title.substring(end + 1).trim());

            } else {
                // The tag must be hidden here because rows are recycled; a reused row would
                // otherwise keep the previous item's tag.
                holder.item_notice_tag.setVisibility(View.GONE);
                holder.item_notice_title.setText(data.title.trim());
            }

            // Only the text before the first space is shown, so a "yyyy-MM-dd HH:mm:ss" value
            // shows its date part, and a value with no space is shown whole.
            holder.item_notice_time.setText(data.createTime.contains(" ") ? data.createTime.split(" ")[0] : data.createTime);
        }

        return convertView;
    }

    /***
     * 显示时间
     *
     * @param time
     * @return
     */
    private String convertTime(String time) {
        // Only month and day are compared with the current calendar. The same day gives "HH:mm",
        // the same month with a day one less gives the yesterday string, and anything else gives
        // "yyyy-MM-dd". If today is the 1st, a time on the previous month's last day gets the full
        // date because the months differ. A ParseException yields "".
        String text;

        Calendar cal = Calendar.getInstance();
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);

        try {
            int month = Integer.valueOf(format2.format(format1.parse(time)));
            int day = Integer.valueOf(format3.format(format1.parse(time)));
            if (nowMonth == month && nowDay == day) {
                text = format4.format(format1.parse(time));
            } else if (nowMonth == month && nowDay - day == 1) {
                text = yesterday;
            } else {
                text = format5.format(format1.parse(time));
            }
        } catch (ParseException e) {
            text = "";
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Static, so holders hold no reference to the adapter. ButterKnife fills the three TextViews
     * from the inflated row.
     */
    static class ViewHolder {
        @BindView(R.id.item_notice_tag)
        TextView item_notice_tag;
        @BindView(R.id.item_notice_title)
        TextView item_notice_title;
        @BindView(R.id.item_notice_time)
        TextView item_notice_time;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
