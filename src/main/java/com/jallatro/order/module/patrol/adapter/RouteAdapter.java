/*
 * Draws a patrol route as a vertical list of spots, each with a marker, connecting lines, name,
 * address, start time and action buttons. Two flags set from outside, the ordered mode and whether
 * the patrol is started and can be handled, steer how every row looks; updateParams changes them
 * and refreshes. Every click is passed to the hosting context, which must implement
 * View.OnClickListener or the cast throws, and each view carries the data its handler needs as
 * tags.
 */
package com.jallatro.order.module.patrol.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;

import java.util.List;

public class RouteAdapter extends CommonAdapter<PatrolSpotItem>{

    /**
     * 1 means a fixed order, so markers show spotSeq and numbered icons; any other value uses
     * location icons.
     */
    private int mOrdered;
    /**
     * When true, pending spots get start and skip buttons and the trailing space is shown.
     */
    private boolean mIsStartAndCanDeal;
    private final int lineGrayColor;
    private final int txtGray3Color;
    private final int txtGray2Color;

    public RouteAdapter(Context context, List<PatrolSpotItem> datas, int ordered, boolean isStartAndCanDeal) {
        super(context, datas, R.layout.patrol_routes_item);
        // Colours are resolved once here so every bound row can reuse them.
        lineGrayColor = ContextCompat.getColor(context,R.color.common_line2);
        txtGray3Color = ContextCompat.getColor(context,R.color.gray3);
        txtGray2Color = ContextCompat.getColor(context,R.color.gray2);
        mOrdered = ordered;
        mIsStartAndCanDeal = isStartAndCanDeal;
    }

    /**
     * The flags are set before updateData so rows drawn after it use the new values.
     */
    public void updateParams(List<PatrolSpotItem> datas, int ordered, boolean isStartAndCanDeal)
    {
        mOrdered = ordered;
        mIsStartAndCanDeal = isStartAndCanDeal;
        updateData(datas);
    }

    /**
     * Keeps the same rows and only redraws them with the new flags.
     */
    public void updateParams(int ordered, boolean isStartAndCanDeal)
    {
        mOrdered = ordered;
        mIsStartAndCanDeal = isStartAndCanDeal;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, PatrolSpotItem item, int position)
    {
        TextView num = helper.getView(R.id.num);
        View topLine = helper.getView(R.id.top_line);
        View bottomLine = helper.getView(R.id.bottom_line);
        TextView name = helper.getView(R.id.name);
        TextView address = helper.getView(R.id.address);
        TextView startTime = helper.getView(R.id.start_time);
        TextView tips = helper.getView(R.id.tips);
        LinearLayout operLl = helper.getView(R.id.oper_ll);
        TextView btn1 = helper.getView(R.id.btn1);
        TextView skip = helper.getView(R.id.skip);
        TextView failUpload =  helper.getView(R.id.failUpload);
        LinearLayout skipReasonLayout = helper.getView(R.id.skipReasonLayout);
        TextView skipReason = helper.getView(R.id.skipReason);
        TextView spotPhotoTv = helper.getView(R.id.spot_photo_tv);
        Space spaceView = helper.getView(R.id.space_view);


        // The tips view carries two tags: the plain tag holds the spot summary and the tag keyed
        // by R.id.tips holds the standard picture, so one click can reach both.
        tips.setTag(item.spotSumInfo);
        tips.setTag(R.id.tips, item.standardPic);
        tips.setOnClickListener((View.OnClickListener)getContext());
        skipReason.setTag(item.jumpReason);
        skipReason.setOnClickListener((View.OnClickListener)getContext());
        // Skip carries the whole item, while btn1 later carries only the row position.
        skip.setTag(item);
        skip.setOnClickListener((View.OnClickListener)getContext());
        spotPhotoTv.setTag(item.photoPath);
        spotPhotoTv.setOnClickListener((View.OnClickListener)getContext());

        if(item.isFailUpload == 1)
        {
            failUpload.setVisibility(View.VISIBLE);
        } else
            failUpload.setVisibility(View.GONE);

        spotPhotoTv.setVisibility(TextUtils.isEmpty(item.photoPath) ? View.GONE : View.VISIBLE);
        name.setText(item.spotName);
        address.setText(item.positionName);

        if(!TextUtils.isEmpty(item.userStartTime)){
            startTime.setText(String.format(getContext().getResources().getString(R.string.patrol_starttime_tip2),item.userStartTime));
            startTime.setVisibility(View.VISIBLE);
        }else {
            startTime.setVisibility(View.GONE);
            startTime.setText("");
        }

        if(1 == mOrdered)
        {
            // Only ordered routes show the sequence number; checked or skipped rows clear it again
            // further down.
            num.setText(Integer.toString(item.spotSeq));
        }

        //设置首位尾是否显示
        if(position == 0){
            topLine.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }else if(position == getCount()-1){
            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
        }else {
            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }

        // Pending spot: not checked and not skipped. For example checkStatus 0 with jumpStatus 0
        // lands here, while checkStatus 0 with jumpStatus 1 goes to the next branch. Combinations
        // matching neither branch leave these views as they were.
        if(item.checkStatus == 0 && item.jumpStatus != 1/*未巡检 */)
        {
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.gray1));
            address.setTextColor(txtGray2Color);
            startTime.setTextColor(txtGray2Color);

            // Actions appear only once the patrol has started and may be handled; otherwise the
            // row is drawn disabled with gray lines and the _dis markers.
            if(mIsStartAndCanDeal)
            {
                operLl.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.VISIBLE);
                btn1.setTag(position);
                skip.setVisibility(View.VISIBLE);
                // checkType 1 uses patrol_start_ble, 2 uses patrol_start_qr, 4 uses
                // patrol_start_nfc, and any other value uses patrol_start_no.
                if(item.checkType == 1)
                {
                    btn1.setText(getContext().getString(R.string.patrol_start_ble));
                }else if(item.checkType == 2){
                    btn1.setText(getContext().getString(R.string.patrol_start_qr));
                }
                else if(item.checkType == 4){
                    btn1.setText(getContext().getString(R.string.patrol_start_nfc));
                }
                else
                {
                    btn1.setText(getContext().getString(R.string.patrol_start_no));
                }
                btn1.setVisibility(View.VISIBLE);
                btn1.setOnClickListener((View.OnClickListener)getContext());
                if(1 == mOrdered)
                    num.setBackgroundResource(R.drawable.icon_numberline_nor);
                else
                    num.setBackgroundResource(R.drawable.icon_locationline_nor);
            }
            else
            {
                operLl.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                skip.setVisibility(View.GONE);
                topLine.setBackgroundColor(lineGrayColor);
                bottomLine.setBackgroundColor(lineGrayColor);
                if(1 == mOrdered)
                    num.setBackgroundResource(R.drawable.icon_numberline_dis);
                else
                    num.setBackgroundResource(R.drawable.icon_locationline_dis);
            }
        }
        else if(item.checkStatus == 1|| item.jumpStatus == 1)
        {
            operLl.setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);

            name.setTextColor(txtGray3Color);
            address.setTextColor(txtGray3Color);
            startTime.setTextColor(txtGray3Color);

            if (item.jumpStatus == 0) {
                num.setBackgroundResource(R.drawable.img_time_finished);
            } else {
                num.setBackgroundResource(R.drawable.icon_locationline_warning);
            }
            num.setText("");

        }

        // This runs after the status branches, so any non-zero jumpStatus hides skip even if the
        // pending branch has just shown it, and shows the skip reason.
        if(item.jumpStatus == 0){
            skipReasonLayout.setVisibility(View.GONE);
        }else {
            skipReasonLayout.setVisibility(View.VISIBLE);
            skip.setVisibility(View.GONE);
        }

        spaceView.setVisibility(mIsStartAndCanDeal ? View.VISIBLE :View.GONE);

    }
}
