/*
 * Grid adapter for elevators: each cell shows the elevator name with its floor and a "层" suffix in
 * bold, over a fixed elevator background.
 */
package com.raltero.doorui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltero.doorui.R;
import com.raltero.open.door.beans.ElevatorInfo;

import java.util.List;

/**
 * 电梯list列表适配器
 */
public class ElevatorGridAdapter extends CommonAdapter<ElevatorInfo.Elevator> {
    private List<ElevatorInfo.Elevator> mCommonDatas;

    private String mSubscript;

    public ElevatorGridAdapter(Context context,
                               List<ElevatorInfo.Elevator> CommonDatas,
                               String subscript) {
        super(context, CommonDatas, R.layout.doorlib_device_grid_view_item);
        mCommonDatas = CommonDatas;
        mSubscript = subscript;
    }

    @Override
    public void convert(ViewHolder helper, final ElevatorInfo.Elevator item) {
        ImageView device_bg_iv = helper.getView(R.id.device_bg_iv);
        TextView device_name_tv = helper.getView(R.id.device_name_tv);
        // A null item leaves the recycled cell's earlier text and background in place.
        if (item != null) {
            // The parts are joined with no separator; for example, a name "1号梯" and floor "12"
            // give "1号梯12层".
            device_name_tv.setText(item.getElevName() + item.getFloor() + "层");
            device_name_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_dt);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
