/*
 * Shows search results as list rows with the search keyword highlighted in red in each title. Row
 * 0 uses a layout with a category label, chosen by the type string set through setType; later rows
 * use a title-only layout. Both row kinds show the publish time through convertTime. convertTime
 * gives clock time, an hours-ago label, "yesterday" or a full date. setKeywords must be called
 * with a non-null value before rows are drawn, because the title check passes keywords to
 * String.contains.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NewsListResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SearchAdapter extends McBaseAdapter<NewsListResult.NewsData.NewsEntity> {

    /**
     * ButterKnife never binds this adapter, so afterInject assigns these strings itself with
     * context.getString.
     */
    @BindString(R.string.out_news)
    String out_news;
    @BindString(R.string.in_news)
    String in_news;
    @BindString(R.string.recommend_news)
    String recommend_news;
    @BindString(R.string.notice)
    String notice;
    @BindString(R.string.yesterday)
    String yesterday;
    @BindString(R.string.one_hour)
    String one_hour;
    @BindString(R.string.two_hour)
    String two_hour;
    @BindString(R.string.three_hour)
    String three_hour;
    @BindString(R.string.four_hour)
    String four_hour;
    @BindString(R.string.five_hour)
    String five_hour;

    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, which ListView requires
     * for its recycling pools.
     */
    private static final int TYPE1 = 0;
    private static final int TYPE2 = 1;

    /**
     * format1 parses input in "yyyy-MM-dd HH:mm" form. format2 to format5 extract year, month, day
     * and hour for comparison, and format6 and format7 print clock time and date.
     */
    SimpleDateFormat format1;
    SimpleDateFormat format2;
    SimpleDateFormat format3;
    SimpleDateFormat format4;
    SimpleDateFormat format5;
    SimpleDateFormat format6;
    SimpleDateFormat format7;

    Context context;
    LayoutInflater inflater;
    /**
     * "0", "1" and "2" select the recommend, in-news and out-news labels for row 0, and any other
     * value selects the notice label. The default is "0".
     */
    private String type = "0";
    private String keywords;

    public SearchAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        afterInject();
    }

    void afterInject() {
        format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format2 = new SimpleDateFormat("yyyy");
        format3 = new SimpleDateFormat("MM");
        format4 = new SimpleDateFormat("dd");
        format5 = new SimpleDateFormat("HH");
        format6 = new SimpleDateFormat("HH:mm");
        format7 = new SimpleDateFormat("yyyy-MM-dd");
        out_news = context.getString(R.string.out_news);
        in_news = context.getString(R.string.in_news);
        recommend_news = context.getString(R.string.recommend_news);
        notice = context.getString(R.string.notice);
        yesterday = context.getString(R.string.yesterday);
        one_hour = context.getString(R.string.one_hour);
        two_hour = context.getString(R.string.two_hour);
        three_hour = context.getString(R.string.three_hour);
        four_hour = context.getString(R.string.four_hour);
        five_hour = context.getString(R.string.five_hour);
    }

    @Override
    public int getViewTypeCount() {
        // Two types give each layout its own recycle pool, so a convertView passed back always has
        // the holder shape of its row's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE1;
        } else {
            return TYPE2;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This local shadows the type field, so the category choice below reads this.type
        // explicitly.
        int type = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE1:
                    // With a null root, the layout's own root layout_ attributes are not applied
                    // to the inflated view.
                    convertView = inflater.inflate(R.layout.view_search_category, null);
                    holder.view_category = (TextView) convertView.findViewById(R.id.view_search_category);
                    holder.view_title = (TextView) convertView.findViewById(R.id.view_search_title);
                    holder.view_time = (TextView) convertView.findViewById(R.id.view_search_time);
                    break;
                case TYPE2:
                    // This layout has no category view, so view_category stays null in these
                    // holders; only the TYPE1 branch below uses it.
                    convertView = inflater.inflate(R.layout.view_search_title, null);
                    holder.view_title = (TextView) convertView.findViewById(R.id.view_search_title);
                    holder.view_time = (TextView) convertView.findViewById(R.id.view_search_time);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsListResult.NewsData.NewsEntity data = getItem(position);
        if (data != null) {
            SpannableStringBuilder style = new SpannableStringBuilder(data.getFdTitle());

            // Only the first match is coloured, and the match is case-sensitive. For "Rain and
            // rain" with keywords "rain", the span covers 9 to 13. An empty keyword matches at 0
            // and adds a zero-length span.
            if (data.getFdTitle().contains(keywords)) {
                int start = data.getFdTitle().indexOf(keywords);
                int end = start + keywords.length();

                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match
                // uncoloured.
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            switch (type) {
                case TYPE1:
                    if ("0".equals(this.type)) {
                        holder.view_category.setText(recommend_news);
                        // The publish time is turned into a string and parsed as "yyyy-MM-dd
                        // HH:mm". A value in any other form leaves the time view empty.
                        holder.view_time.setText(convertTime(String.valueOf(data.getFdContentPublicTime())));

                    } else if ("1".equals(this.type)) {
                        holder.view_category.setText(in_news);
                        holder.view_time.setText(convertTime(String.valueOf(data.getFdContentPublicTime())));

                    } else if ("2".equals(this.type)) {
                        holder.view_category.setText(out_news);
                        holder.view_time.setText(convertTime(String.valueOf(data.getFdContentPublicTime())));

                    } else {
                        holder.view_category.setText(notice);
                        holder.view_time.setText(convertTime(String.valueOf(data.getFdContentPublicTime())));

                    }
                    holder.view_title.setText(style);

                    break;
                case TYPE2:
                    holder.view_title.setText(style);

                    if ("0".equals(this.type) || "1".equals(this.type) || "2".equals(this.type)) {
                        holder.view_time.setText(convertTime(String.valueOf(data.getFdContentPublicTime())));

                    } else {
                        holder.view_time.setText(convertTime(String.valueOf(data.getFdContentPublicTime())));
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Setters only store the value. Rows already on screen change only when the list redraws them.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setType(String type) {
        this.type = type;
    }

    /***
     * 显示时间
     *
     * @param time
     * @return
     */
    private String convertTime(String time) {
        // If the parsed date is today, the label comes from the hour-field difference. For
        // example, at 15:xx a time of 14:yy gives 1, which shows "HH:mm", and a time of 12:yy
        // gives 3, which shows the two_hour string. The default branch covers gaps of 6 or more
        // and negative gaps. A time on the day before today shows the yesterday string, and
        // anything else shows "yyyy-MM-dd".
        String text;

        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);
        // Yesterday is computed on a cloned calendar. On the 1st of a month it becomes the last
        // day of the previous month, and on the 1st of January it becomes the previous year's
        // December 31.
        Calendar prev = (Calendar) cal.clone();
        prev.add(Calendar.DAY_OF_MONTH, -1);

        try {
            // Each field re-parses the input, so a ParseException from any of these calls skips to
            // the catch and yields "".
            int year = Integer.valueOf(format2.format(format1.parse(time)));
            int month = Integer.valueOf(format3.format(format1.parse(time)));
            int day = Integer.valueOf(format4.format(format1.parse(time)));
            int hour = Integer.valueOf(format5.format(format1.parse(time)));

            if (nowYear == year && nowMonth == month && nowDay == day) {
                int temp = nowHour - hour;
                switch (temp) {
                    case 0:
                    case 1:
                        text = format6.format(format1.parse(time));
                        break;

                    case 2:
                        text = one_hour;
                        break;

                    case 3:
                        text = two_hour;
                        break;

                    case 4:
                        text = three_hour;
                        break;

                    case 5:
                        text = four_hour;
                        break;

                    default:
                        text = five_hour;
                        break;
                }
            } else if (prev.get(Calendar.YEAR) == year && prev.get(Calendar.MONTH) + 1 == month && prev.get(Calendar.DAY_OF_MONTH) == day) {
                text = yesterday;
            } else {
                text = format7.format(format1.parse(time));
            }
        } catch (ParseException e) {
            text = "";
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Filled by findViewById in getView; fields the row's layout lacks stay null.
     */
    class ViewHolder {
        TextView view_category;
        TextView view_title;
        TextView view_time;
    }

}
