/*
 * Binds received lucky-money records (LMData) to list rows. Each row shows a type badge, the
 * creation time shortened to month-day hour:minute, the unit amount with a currency suffix, and
 * the sender's nickname and head image looked up by jid. Rows are recycled through a ViewHolder
 * stored in the view tag. The two date formats are built once in the constructor and shared by
 * every row.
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
import com.branoro.luckymoney.model.LMData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 描述：收到的红包列表适配器
 *
 */
public class ReceivedListAdapter extends MdBaseAdapter<LMData> {

    Context context;
    LayoutInflater inflater;
    CommonApplication application;

    /**
     * format2 parses the stored createTime text and format1 renders it, dropping the year and the
     * seconds.
     */
    SimpleDateFormat format1;
    SimpleDateFormat format2;

    public ReceivedListAdapter(Context context) {
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context);
        // The application must be a CommonApplication, or this cast throws ClassCastException; it
        // provides the nickname lookup and the head-image loading.
        this.application = (CommonApplication) context.getApplicationContext();

        format1 = new SimpleDateFormat("MM-dd HH:mm");
        format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_lm_listitem_receiveddir, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LMData lmdata = getItem(position);
        if (lmdata != null) {
            //显示红包类型
            int type = lmdata.getType();
            // Only type 1 gets the badge, and INVISIBLE rather than GONE keeps its space, so the
            // row layout does not shift.
            if (type == 1) {//拼手气
                viewHolder.iv_receive_isping.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_receive_isping.setVisibility(View.INVISIBLE);
            }
            //红包时间
            String time = convertTime(lmdata.getCreateTime());
            viewHolder.tv_redpackage_time.setText(time);
            //红包金额
            viewHolder.tv_redpackage_count.setText(StringUtil.formatDecimal(lmdata.getUnitAmount()) + context.getString(R.string.lm_yuan));
            //名字
            String name = application.getNickName(lmdata.getJid());
            // An empty or null nickname clears the field, so a recycled row does not keep the
            // previous sender's name.
            if (!TextUtils.isEmpty(name)) {
                viewHolder.tv_redpackage_name.setText(name);
            } else {
                viewHolder.tv_redpackage_name.setText("");
            }
            application.loadHeadImage(viewHolder.lm_listitem_recdi, lmdata.getJid(), "");
        }
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.tv_redpackage_time)
        TextView tv_redpackage_time;
        @BindView(R.id.tv_redpackage_count)
        TextView tv_redpackage_count;
        @BindView(R.id.iv_receive_isping)
        ImageView iv_receive_isping;
        @BindView(R.id.tv_redpackage_name)
        TextView tv_redpackage_name;
        @BindView(R.id.lm_listitem_recdi)
        ImageView lm_listitem_recdi;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    //时间格式转换，解析失败返回空串
    private String convertTime(String time) {
        // The result starts empty, so text that does not match yyyy-MM-dd HH:mm:ss gives an empty
        // time label and the ParseException does not reach getView.
        String timeStr = "";
        try {
            timeStr = format1.format(format2.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStr;
    }

}
