/*
 * Fills the detail list of one lucky-money envelope with its claims (RedEnvelopeDtlsList). Each
 * row shows the claimer's head picture and profile name by jid, the claim time, the amount, a
 * best-luck marker and a message line. The adapter is tied to a ShowActivity, which it calls back
 * when the current user taps the prompt on their own claim that has no message yet. setType must
 * be called before the best-luck marker can appear. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.activity.ShowActivity;
import com.branoro.luckymoney.model.RedEnvelopeDtlsList;
import com.branoro.luckymoney.type.LMType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShowListAdapter extends MdBaseAdapter<RedEnvelopeDtlsList> {

    CommonApplication application;
    Context context;
    ShowActivity activity;
    LayoutInflater inflater;
    SimpleDateFormat format1;
    SimpleDateFormat format2;
    /**
     * Stays null until setType runs; only LMType.Lucky lets a best-luck claim show its marker.
     */
    private LMType type;

    public ShowListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        application = (CommonApplication) context.getApplicationContext();
        // The context passed in must be a ShowActivity, or this cast throws ClassCastException.
        activity = (ShowActivity) context;
        format1 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public void setType(LMType type) {
        this.type = type;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.view_lm_listitem_show, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RedEnvelopeDtlsList recedata = getItem(position);
        if (recedata != null) {
            application.loadProfilePicture(holder.head, recedata.getJid(), null);
            application.loadProfile(holder.name, null, recedata.getJid(), null);
            if (type == LMType.Lucky && recedata.isBestLuck()) {
                holder.bestluck.setVisibility(View.VISIBLE);
            } else {
                holder.bestluck.setVisibility(View.GONE);
            }

            // Colour and clickability are reset first because a recycled row may still carry the
            // blue, clickable prompt that was set up for another position.
            holder.message.setTextColor(context.getResources().getColor(R.color.darkgray));
            holder.message.setClickable(false);
            // The prompt appears only on the current user's own claim when its message is empty. A
            // tap hands the tapped view and this row's position to ShowActivity.showSendMessage.
            if (recedata.getJid().equals(application.getMcUser().getUid())
                    && TextUtils.isEmpty(recedata.getMessage())) {
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(R.string.lm_message);
                holder.message.setTextColor(context.getResources().getColor(R.color.blue));
                holder.message.setClickable(true);
                holder.message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            activity.showSendMessage(v, position);
                        }
                    }
                });
            } else {
                // Other rows show the stored message, or hide the line when there is none; the
                // setClickable(false) above keeps the line from handling taps here.
                if (!TextUtils.isEmpty(recedata.getMessage())) {
                    holder.message.setText(recedata.getMessage());
                    holder.message.setVisibility(View.VISIBLE);
                } else {
                    holder.message.setVisibility(View.GONE);
                }
            }
            holder.time.setText(convertTime(recedata.getOpenTime()));
            holder.amount.setText(StringUtil.formatDecimal(recedata.getAmount()) + context.getString(R.string.lm_yuan));

        }
        return view;
    }

    class ViewHolder {
        @BindView(R.id.head)
        ImageView head;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.bestluck)
        ImageView bestluck;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.message)
        TextView message;
        @BindView(R.id.amount)
        TextView amount;
        @BindView(R.id.type)
        ImageView type;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private String convertTime(String time) {
        // Returns empty text when openTime does not parse as yyyy-MM-dd HH:mm:ss; otherwise it
        // drops the year and the seconds.
        String content = "";
        try {
            content = format1.format(format2.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return content;
    }
}
