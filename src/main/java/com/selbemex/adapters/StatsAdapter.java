/*
 * Feeds a list of StatsItemBean rows into an Android list widget, filling eight text columns per
 * row. getCount and getItem read the shared list, and getView inflates a row the first time and
 * recycles it afterwards. Each row caches its TextViews in a holder stored as the view's tag, so
 * findViewById runs only when a row is inflated.
 */
package com.selbemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbemex.R;
import com.selbemex.entities.StatsItemBean;

import java.text.DecimalFormat;
import java.util.List;

public class StatsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The pattern "0" prints no decimal places; it formats only the fraction-lost column.
     */
    private DecimalFormat df = null;
    /**
     * The list is kept by reference and read on every call, so changes to it appear once the
     * widget redraws.
     */
    private List<StatsItemBean> statsItemBeans;
    private boolean isTV;

    public StatsAdapter(Context mContext, List<StatsItemBean> statsItemBeans,boolean isTV) {
        mInflater = LayoutInflater.from(mContext);
        df = new DecimalFormat("0");
        this.statsItemBeans = statsItemBeans;
        this.isTV = isTV;
    }

    @Override
    public int getCount() {
        return statsItemBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of throwing; a negative position still
        // reaches List.get and throws.
        return (statsItemBeans.size()>0&&position<statsItemBeans.size())?statsItemBeans.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder  = new ViewHolder();
            // The layout is chosen only at inflation; recycled rows keep the layout they were
            // built with.
            if (isTV){
                convertView  = mInflater.inflate(R.layout.layout_stats_item_tv, parent, false);
            }else {
                convertView  = mInflater.inflate(R.layout.layout_stats_item, parent, false);
            }
            holder.tvTerminal = (TextView)convertView.findViewById(R.id.tv_terminal);
            holder.tvChanel = (TextView)convertView.findViewById(R.id.tv_chanel);
            holder.tvCodec = (TextView)convertView.findViewById(R.id.tv_codec);
            holder.tvResolution = (TextView)convertView.findViewById(R.id.tv_resolution);
            holder.tvFrameRate = (TextView)convertView.findViewById(R.id.tv_frame_rate);
            holder.tvBitRate = (TextView)convertView.findViewById(R.id.tv_bit_rate);
            holder.tvJitter = (TextView)convertView.findViewById(R.id.tv_jitter);
            holder.tvFractionLost = (TextView)convertView.findViewById(R.id.tv_fraction_lost);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Out-of-range positions skip the fill, so a recycled row keeps the text of whatever item
        // it last showed.
        if (statsItemBeans.size()>0&&position<statsItemBeans.size()){
            StatsItemBean statsItemBean = statsItemBeans.get(position);
            holder.tvTerminal.setText(statsItemBean.getTerminal());
            holder.tvChanel.setText(statsItemBean.getChanel());
            holder.tvCodec.setText(statsItemBean.getCodec());
            holder.tvResolution.setText(statsItemBean.getResolution());
            holder.tvFrameRate.setText(statsItemBean.getFrameRate());
            holder.tvBitRate.setText(statsItemBean.getBitRate());
            holder.tvJitter.setText(statsItemBean.getJitter());
            // Scales the fraction to a percentage and rounds half-even to a whole number: 0.125
            // gives 12.5, printed as 12%, while 0.375 gives 37.5, printed as 38%.
            holder.tvFractionLost.setText(df.format((statsItemBean.getFractionLost() * 100.0))+"%");
        }
        return convertView;
    }

    private class  ViewHolder {
        TextView tvTerminal,tvChanel,tvCodec,tvResolution,tvFrameRate,tvBitRate,tvJitter,tvFractionLost;
    }
}
