/*
 * Binds each DeviceInfo to a device_list_item row, with name, code and address text, marker views
 * driven by the photo, delete and check flags, a finished or unfinished status, and optional
 * delete and sign actions. The mCanDeal switch, set through canDeal, decides whether rows offer
 * swipe-to-delete, the sign button and the failed-upload marker. Action views store their adapter
 * position as a tag and share this adapter as click listener, so onClick can hand that position to
 * the item child click listener.
 */
package com.jallatro.order.module.device.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.view.layout.EasySwipeMenuLayout;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceInfo;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> implements View.OnClickListener {

    /**
     * Read each time a row is bound, so rows already on screen keep their old state until they are
     * bound again.
     */
    private boolean mCanDeal;

    public DeviceAdapter(@Nullable List<DeviceInfo> data) {
        super(R.layout.device_list_item, data);
    }

    public void canDeal(boolean canDeal) {
        this.mCanDeal = canDeal;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        // flag_ll is shown when either of its markers is shown: camera_tv for photoFlag 0, or
        // can_delete_tv for detailDelFlag 1. The sign time appears only for rows that need a check
        // and already have a checkTime.
        helper.setText(R.id.name_tv, item.name)
                .setText(R.id.code_tv, item.code).setText(R.id.position_tv, item.address)
                .setGone(R.id.camera_tv, 0 == item.photoFlag).setGone(R.id.can_delete_tv, 1 == item.detailDelFlag)
                .setGone(R.id.sign_time_tv, (0 != item.checkFlag) && !TextUtils.isEmpty(item.checkTime))
                .setText(R.id.sign_time_tv, TextUtils.isEmpty(item.checkTime) ?
                        null : String.format(findString(R.string.patrol_starttime_tip2), item.checkTime))
                .setGone(R.id.flag_ll, (0 == item.photoFlag) || 1 == item.detailDelFlag);

        //滑动菜单
        EasySwipeMenuLayout rootLayout = helper.getView(R.id.root_layout);
        // The delete action is reachable only by swiping, so turning the swipe off hides it. Its
        // tag carries the position that onClick reads back.
        if (mCanDeal && (1 == item.detailDelFlag)) {
            rootLayout.setCanLeftSwipe(true);
            helper.setTag(R.id.delete_tv, helper.getAdapterPosition());
            helper.getView(R.id.delete_tv).setOnClickListener(this);
        } else {
            rootLayout.setCanLeftSwipe(false);
        }
        rootLayout.setTag(helper.getAdapterPosition());
        //设备完成状态
        if (TextUtils.isEmpty(item.dealTime)) {
            helper.setBackgroundRes(R.id.status_tv, 0);
            helper.setText(R.id.status_tv, R.string.device_not_finish_title);
            if (mCanDeal) {
                // Offers signing only when a check is required but not yet recorded, which is the
                // case where sign_time_tv stays hidden. For example, checkFlag 1 with an empty
                // checkTime shows the button, while a set checkTime shows the time instead.
                if ((0 != item.checkFlag) && TextUtils.isEmpty(item.checkTime)) {
                    helper.setGone(R.id.mid_line, true);
                    helper.setGone(R.id.sign_tv, true);
                    if (item.checkType == 1) { //蓝牙
                        helper.setText(R.id.sign_tv, findString(R.string.patrol_start_ble));
                    } else if (item.checkType == 2) {
                        helper.setText(R.id.sign_tv, findString(R.string.patrol_start_qr));
                    } else if (item.checkType == 4) {
                        helper.setText(R.id.sign_tv, findString(R.string.patrol_start_nfc));
                    } else {
                        helper.setText(R.id.sign_tv, findString(R.string.patrol_start_no));
                    }
                    helper.setTag(R.id.sign_tv, helper.getAdapterPosition());
                    helper.getView(R.id.sign_tv).setOnClickListener(this);
                } else {
                    helper.setGone(R.id.mid_line, false);
                    helper.setGone(R.id.sign_tv, false);
                    helper.getView(R.id.sign_tv).setOnClickListener(null);
                }
            } else {
                helper.setGone(R.id.mid_line, false);
                helper.setGone(R.id.sign_tv, false);
            }
        } else {
            helper.setBackgroundRes(R.id.status_tv, R.drawable.device_has_finished);
            helper.setText(R.id.status_tv, null);
            helper.setGone(R.id.mid_line, false);
            helper.setGone(R.id.sign_tv, false);
        }
        helper.setGone(R.id.failUpload_tv, mCanDeal && (1 == item.isFailUpload));
    }


    @Override
    public void onClick(View v) {
        if (getOnItemChildClickListener() != null) {
            // The int cast relies on the position tag that delete_tv and sign_tv receive before
            // they get this listener. The view passed along lets the listener tell the two actions
            // apart.
            getOnItemChildClickListener().onItemChildClick(this, v, (int) v.getTag());
        }
    }

}
