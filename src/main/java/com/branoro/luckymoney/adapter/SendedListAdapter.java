/*
 * Binds sent lucky-money records (LMData) to list rows. Each row shows a type label, the total
 * amount with a currency suffix, the creation time cut to month-day hour:minute, and a
 * received/quantity text whose colour and prefix depend on how many have been claimed. Rows reuse
 * a ViewHolder held in the view tag. getView calls getRedPackageType for the label and convertTime
 * for the time.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.LMData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 描述：发出的红包列表适配器
 *
 */
public class SendedListAdapter extends MdBaseAdapter<LMData> {

    Context context;
    LayoutInflater inflater;

    /**
     * Built once per adapter and reused for every row: format2 reads the stored text and format1
     * writes the shorter label.
     */
    SimpleDateFormat format1;
    SimpleDateFormat format2;

    public SendedListAdapter(Context context) {
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context);
        format1 = new SimpleDateFormat("MM-dd HH:mm");
        format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_lm_listitem_send, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LMData lmdata = getItem(position);
        if (lmdata != null) {
            //类型（普通红包，拼手气红包，指定红包）
            int sendRedpackageType = lmdata.getType();
            viewHolder.tv_send_redpackage_type.setText(getRedPackageType(sendRedpackageType));
            //红包金额(元)
            viewHolder.tv_sendredpackage_count.setText(StringUtil.formatDecimal(lmdata.getTotalAmount()) + context.getString(R.string.lm_yuan));
            //创建时间
            String time = convertTime(lmdata.getCreateTime());
            viewHolder.tv_sendredpackage_time.setText(time);
            //已领取/总个数
            String result = lmdata.getReceivedCount() + "/" + lmdata.getQuantity();
            // Nothing claimed yet: the count stays plain, for example "0/5", and is shown in red.
            if (lmdata.getReceivedCount() == 0) {//0个为未领取
                viewHolder.tv_sendredpackage_result.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                // All claimed, for example 5 of 5: the lm_received_out text goes in front of
                // "5/5". Partial counts such as "2/5" get no prefix. Both cases turn dark gray,
                // which also resets a recycled row that was red.
                if (lmdata.getReceivedCount() == lmdata.getQuantity()) {//领完已领取
                    result = context.getString(R.string.lm_received_out) + result;
                }
                viewHolder.tv_sendredpackage_result.setTextColor(context.getResources().getColor(R.color.darkgray));
            }
            viewHolder.tv_sendredpackage_result.setText(result);
        }
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.tv_send_redpackage_type)
        TextView tv_send_redpackage_type;
        @BindView(R.id.tv_sendredpackage_count)
        TextView tv_sendredpackage_count;
        @BindView(R.id.tv_sendredpackage_time)
        TextView tv_sendredpackage_time;
        @BindView(R.id.tv_sendredpackage_result)
        TextView tv_sendredpackage_result;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    //获取红包类型
    private String getRedPackageType(int sendRedpackageType) {
        String content = "";
        switch (sendRedpackageType) {
            case 1:
                content = context.getString(R.string.lm_fightluck_luckymoney);
                break;
            case 2:
                content = context.getString(R.string.lm_common_luckymoney);
                break;
            case 3:
                content = context.getString(R.string.lm_directional_luckymoney);
                break;
            default:
                break;
        }
        return content;
    }

    //时间格式转换，解析失败返回空串
    private String convertTime(String time) {
        // A createTime that fails to parse as yyyy-MM-dd HH:mm:ss is logged and leaves the label
        // empty, so the row is still drawn.
        String timeStr = "";
        try {
            timeStr = format1.format(format2.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

}
