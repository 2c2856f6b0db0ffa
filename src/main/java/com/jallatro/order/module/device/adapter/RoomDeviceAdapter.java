/*
 * Lists the devices of a room by name and code, drawing a divider under every row except the last
 * one.
 */
package com.jallatro.order.module.device.adapter;

import android.content.Context;
import android.view.View;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.RoomDeviceInfo;

import java.util.List;

public class RoomDeviceAdapter extends CommonAdapter<RoomDeviceInfo.Resultinfo> {

    public RoomDeviceAdapter(Context context, List<RoomDeviceInfo.Resultinfo> datas) {
        super(context, datas, R.layout.room_device_item);
    }

    @Override
    protected void convert(ViewHolder helper, RoomDeviceInfo.Resultinfo item, int position) {
        View divideView = helper.getView(R.id.divide_view);
        helper.setText(R.id.name_tv, item.equipmentInstName);
        helper.setText(R.id.code_tv, item.equipmentInstCode);
        // For example, with three devices the row at position 2 hides its divider. The else branch
        // restores the divider when a reused row view lands elsewhere in the list.
        if (position == getDatas().size() - 1) { //最后
            divideView.setVisibility(View.GONE);
        } else {
            divideView.setVisibility(View.VISIBLE);
        }
    }
}
