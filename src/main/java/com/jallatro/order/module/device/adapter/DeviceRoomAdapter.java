/*
 * Renders selectable IdStringInfo entries as room rows. Checked entries get the theme text color
 * and a visible check icon; the others get gray text and have the icon hidden.
 */
package com.jallatro.order.module.device.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.view.dialog.model.IdStringInfo;
import com.jallatro.order.R;

import java.util.List;

public class DeviceRoomAdapter extends BaseQuickAdapter<IdStringInfo, BaseViewHolder> {

    public DeviceRoomAdapter(@Nullable List<IdStringInfo> data) {
        super(R.layout.device_room_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdStringInfo item) {
        helper.setText(R.id.name_tv, item.name)
                .setTextColor(R.id.name_tv, item.isChecked ? findColor(R.color.theme)
                        : findColor(R.color.gray1))
                .setGone(R.id.checked_iv, item.isChecked);
    }
}
