/*
 * Binds each MonitorDeviceInfo to a monitor_device_item row, showing the device name and the
 * monitored object's name.
 */
package com.jallatro.basicservices.module.monitor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Space;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.monitor.model.MonitorDeviceInfo;

import java.util.List;

public class MonitorAdapter extends CommonAdapter<MonitorDeviceInfo> {

    public MonitorAdapter(Context context, List<MonitorDeviceInfo> datas) {
        super(context, datas, R.layout.monitor_device_item);
    }

    @Override
    public void convert(ViewHolder h, MonitorDeviceInfo item, int position) {
        Space lastSp = (Space) h.getView(R.id.last_sp);

        h.setText(R.id.name_tv, item.equipmentName);
        h.setText(R.id.address_tv, item.monitorObjName);

        // Only the last row shows its trailing spacer: with 5 items, position 4 is VISIBLE and
        // positions 0 to 3 are GONE.
        lastSp.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
    }

}
