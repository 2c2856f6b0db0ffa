package com.solrorix.dc.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.rest.bean.DcTemplate;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

public class TaskDialogAdapter extends RecyclerView.Adapter<TaskDialogAdapter.ViewHolder> {


    private List<DcTemplate> dcTemplates = new ArrayList<>();

    public void setDcTemplates(List<DcTemplate> dcTemplates) {
        // Keeps the passed list itself. null is allowed, and getItemCount then returns 0.
        this.dcTemplates = dcTemplates;
        notifyDataSetChanged();
    }

    private ClickItemListener clickItemListener;

    public void onClickItemListener(ClickItemListener clickItemListener){
        this.clickItemListener = clickItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dc_task_dialog_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DcTemplate dcTemplate = dcTemplates.get(position);
        holder.itemTv.setText(dcTemplate.getTemplateName());
        // The label is set only for a positive count. Otherwise unreadTv keeps whatever text it
        // already had.
        if (dcTemplate.getUnDealWithNum()>0){
            setText("("+dcTemplate.getUnDealWithNum()+")",holder.unreadTv);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. A listener must be set before any
                // click, because there is no null check.
                clickItemListener.onClickItemListener(position,dcTemplate);
            }
        });
    }

    @Override
    public int getItemCount() {
        return null != dcTemplates ? dcTemplates.size():0;
    }

    private void setText(String s,TextView textView) {
        SpannableString spannableString = new SpannableString(s);
        // One fixed colour over the whole string, from 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_tv) TextView itemTv;
        @BindView(R.id.unread_tv) TextView unreadTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields. A missing view throws here.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ClickItemListener{
        void onClickItemListener(int pos, DcTemplate dcTemplate);
    }

}
