/*
 * Binds each RecordInfo to a task_record_list_item row showing its location, result name,
 * rectification status, remark, time and creator. The result code chooses the result bubble's
 * background and whether the rectification label appears. The business type given at construction
 * can hide the result bubble on every row.
 */
package com.jallatro.task.module.quality.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.RecordInfo;

import java.util.List;

public class RecordListAdapter extends CommonAdapter<RecordInfo>{

    private Context mContext;
    /**
     * Business type code. It is only compared with "6" in convert, where it hides the result view.
     */
    private String mBussType;

    public RecordListAdapter(Context context, List<RecordInfo> mDatas, String bussType) {
        super(context, mDatas, R.layout.task_record_list_item);
        this.mContext = context;
        this.mBussType = bussType;
    }

    @Override
    public void convert(ViewHolder helper, RecordInfo item, int position) {

        helper.setText(R.id.location_tv, item.position);

        TextView statuTxt = (TextView) helper.getView(R.id.status_tv);
        statuTxt.setText(item.recordResultName);

        TextView rectificationTxt = (TextView) helper.getView(R.id.rectification_status_tv);
        // The text is set through the helper on the same view that rectificationTxt already holds,
        // so the color and visibility set below apply to it.
        helper.setText(R.id.rectification_status_tv, item.statusName);

        // Result "1" counts as normal and hides the rectification label. Any other value,
        // including null, takes the abnormal branch, which shows the label and colors it by
        // status.
        if("1".equals(item.recordResult)){
            //正常
            statuTxt.setBackgroundResource(R.drawable.b1_fill_c4_oval);
            rectificationTxt.setVisibility(View.GONE);
        }else{
            statuTxt.setBackgroundResource(R.drawable.b2_fill_c4_oval);
            rectificationTxt.setVisibility(View.VISIBLE);
            // Status "0" is orange and "1" is blue. Any other status leaves the text color as it
            // already was.
            if("0".equals(item.status)){
                //待整改
                rectificationTxt.setTextColor(mContext.getResources().getColor(R.color.orange));
            }else if("1".equals(item.status)){
                //已整改
                rectificationTxt.setTextColor(mContext.getResources().getColor(R.color.blue));
            }
        }

        // This runs after the result branch, so business type "6" hides the bubble whatever
        // background it was given.
        statuTxt.setVisibility("6".equals(mBussType)?View.GONE:View.VISIBLE);
        helper.setText(R.id.des_tv, item.remark);
        helper.setText(R.id.time_tv, item.createDate);
        helper.setText(R.id.create_tv, item.createByName);

    }

}
