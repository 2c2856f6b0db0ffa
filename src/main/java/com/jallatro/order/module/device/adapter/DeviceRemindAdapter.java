/*
 * Fills a reminder row for each device in DeviceRemindInfo with the bare device name and six
 * labelled values: type, code, location, check type, check date and status. Each value is prefixed
 * with its label string, and the row layout id is supplied by the caller rather than fixed here.
 */
package com.jallatro.order.module.device.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceRemindInfo;

import java.util.List;

public class DeviceRemindAdapter extends CommonAdapter<DeviceRemindInfo.DeviceBean> {

    public DeviceRemindAdapter(Context context, List<DeviceRemindInfo.DeviceBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DeviceRemindInfo.DeviceBean item, int position) {
        //设备名称
        helper.setText(R.id.name_tv, item.equipmentInstName);
        //设备类型
        helper.setText(R.id.category_tv, this.findString(R.string.device_category) + item.equipmentTypeName);
        //设备编码
        helper.setText(R.id.code_tv, this.findString(R.string.device_code) + item.equipmentInstCode);
        //位置
        helper.setText(R.id.location_tv, this.findString(R.string.device_location) + item.position);
        //巡检类型
        helper.setText(R.id.check_type_tv, this.findString(R.string.device_check_type) + item.checkTypeName);
        //巡检日期
        helper.setText(R.id.check_date_tv, this.findString(R.string.device_check_date) + TimeUtil.formatTimeYMD(item.checkTime));
        //设备状态
        helper.setText(R.id.state_tv, this.findString(R.string.device_state) + item.statusName);

    }

}
