/*
 * Shows each DeviceOperateInfo in a device_operate_item cell, using its imageRes as the background
 * of the icon view and its operation text as the label beneath it.
 */
package com.jallatro.order.module.device.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceOperateInfo;

import java.util.List;

public class DeviceOperateAdapter extends BaseQuickAdapter<DeviceOperateInfo, BaseViewHolder> {


    public DeviceOperateAdapter(@Nullable List<DeviceOperateInfo> data) {
        super(R.layout.device_operate_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceOperateInfo item) {
        ImageView imageView = helper.getView(R.id.image_iv);
        TextView operateTv = helper.getView(R.id.operate_tv);
        imageView.setBackgroundResource(item.imageRes);
        operateTv.setText(item.operation);
    }

}
