/*
 * Binds OrderInfoV2 orders into order_pending_item rows of a recycler list and lets the user call
 * an order's contact. convert sets each view's visibility on both branches because rows are
 * recycled and would otherwise keep the previous order's state. It maps hangStatus to a status
 * label and shows a check column only while edit mode is on. The phone button carries the number
 * as its view tag. The single callListener reads that tag, asks for the CALL_PHONE permission,
 * confirms in a dialog and then places the call.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.permission.PermissionUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderInfoV2;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderInfoV2, BaseViewHolder> {
    /**
     * Edit-mode flag read by convert for every row. It starts false, so no check column is shown
     * until setEditStatus(true) is called.
     */
    private boolean isEdit = false;

    public OrderAdapter(@Nullable List<OrderInfoV2> data) {
        super(R.layout.order_pending_item, data);
    }

    public void setEditStatus(boolean isEdit) {
        this.isEdit = isEdit;
        // A full redraw is needed because the flag changes every visible row, not just one item.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderInfoV2 item) {
        // Hides the divider under the last row. For example, with 5 items the row at adapter
        // position 4 gives 5 == 4 + 1.
        helper.getView(R.id.line).setVisibility(getItemCount() == helper.getAdapterPosition() + 1 ? View.GONE : View.VISIBLE);
        helper.setText(R.id.service_name, item.templateInstName);
        helper.setText(R.id.time, item.createTime);
        helper.setText(R.id.community, item.organName);
        TextView desc = helper.getView(R.id.desc);
        if (TextUtils.isEmpty(item.remark)) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setText(item.remark);
            desc.setVisibility(View.VISIBLE);
        }
        TextView orderStatus = helper.getView(R.id.status);
        // hangStatus 0 shows resultCodeName only when it is non-empty, and 1 and 2 use fixed
        // strings. Status 5 and every other value show resultCodeName with the view visible, even
        // if that text is empty.
        if (item.hangStatus == 0) {
            if (!TextUtils.isEmpty(item.resultCodeName)) {
                orderStatus.setVisibility(View.VISIBLE);
                orderStatus.setText(item.resultCodeName);
            } else {
                orderStatus.setVisibility(View.GONE);
            }
        } else if (1 == item.hangStatus) {//挂起待审
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(R.string.order_hang_review);
        } else if (2 == item.hangStatus) {//已挂起
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(R.string.order_hanging);
        } else if (5 == item.hangStatus) {
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(item.resultCodeName);
        } else {
            orderStatus.setVisibility(View.VISIBLE);
            orderStatus.setText(item.resultCodeName);
        }
        String chanelStr = item.getChanelStr();
        TextView channelTv = (TextView) helper.getView(R.id.origin);
        if (TextUtils.isEmpty(chanelStr)) {
            channelTv.setVisibility(View.GONE);
        } else {
            channelTv.setVisibility(View.VISIBLE);
            channelTv.setText(chanelStr);
        }

        helper.setText(R.id.other_system_name, item.getOtherSystem());
        // Auto orders never show the submitter block; manual orders show it only when contactName
        // is set.
        if (item.isAutoOrder()) {
            helper.getView(R.id.layout_submit).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(item.contactName)) {
                helper.setText(R.id.submit_name, item.contactName);
                helper.getView(R.id.layout_submit).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.layout_submit).setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(item.houseInfo)) {
            helper.setText(R.id.location, item.houseInfo);
            helper.getView(R.id.location).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.location).setVisibility(View.GONE);
        }
        View btn_tell = helper.getView(R.id.btn_tell);
        // A tel of "0" is treated like no number. The tag set here is what callListener later
        // reads, so the listener holds no per-row state of its own.
        if (TextUtils.isEmpty(item.contactTel) || "0".equals(item.contactTel)) {
            btn_tell.setVisibility(View.GONE);
        } else {
            btn_tell.setVisibility(View.VISIBLE);
            btn_tell.setOnClickListener(callListener);
            btn_tell.setTag(item.contactTel);
        }
        TextView suptypeTv = (TextView) helper.getView(R.id.supFlag);
        String supFlagStr = item.getSupFlagStr();
        // The whole special-status strip is hidden only when all five markers are absent. If any
        // one is present, the strip shows and each marker is then toggled on its own condition.
        if (item.urgentLevel <= 0 && item.dealClass != 2
                && TextUtils.isEmpty(supFlagStr) && item.scoreFlag == 0 && item.hangTrackFlag == 0) {
            helper.getView(R.id.special_status_ll).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.special_status_ll).setVisibility(View.VISIBLE);
            helper.getView(R.id.score_tv).setVisibility(item.scoreFlag == 0 ? View.GONE : View.VISIBLE);//评价展示
            helper.getView(R.id.urgent).setVisibility(item.urgentLevel > 0 ? View.VISIBLE : View.GONE);
            helper.getView(R.id.joint_tv).setVisibility(item.dealClass == 2 ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(supFlagStr)) {
                suptypeTv.setVisibility(View.GONE);
            } else {
                suptypeTv.setVisibility(View.VISIBLE);
                suptypeTv.setText(supFlagStr);
            }
            helper.getView(R.id.hang_track_tv).setVisibility(item.hangTrackFlag == 1 ? View.VISIBLE : View.GONE);
        }
        // INVISIBLE keeps the dot's space, so rows with and without the dot keep the same layout.
        helper.getView(R.id.dotImage).setVisibility(item.hasRedPoint ? View.VISIBLE : View.INVISIBLE);
        helper.getView(R.id.cache).setVisibility(item.hasCache ? View.VISIBLE : View.GONE);

        ImageView check = helper.getView(R.id.iv_check);
        // Outside edit mode the whole check area is gone; isChecked only picks the image while
        // editing.
        if (isEdit) {
            if (item.isChecked) {
                check.setImageResource(R.drawable.btn_list_check);
            } else {
                check.setImageResource(R.drawable.btn_list_radio_nor);
            }
            helper.getView(R.id.layout_check).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.layout_check).setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every row's phone button. The number comes from the clicked view's tag, so a view
     * without a tag does nothing.
     */
    View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getTag() != null) {
                // A call needs two steps: the CALL_PHONE permission must be granted, then the user
                // must accept the confirmation dialog. Denying either one leaves everything as it
                // was.
                PermissionUtils.permission("android.permission.CALL_PHONE")
                        .callback(new PermissionUtils.SimpleCallback() {

                            @Override
                            public void onGranted() {
                                final String tel = (String) v.getTag();
                                JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(getContext());
                                builder.content("呼叫 " + tel).lbtn(R.string.cancel).rbtn(R.string.ok).listener(new OnDailogListener() {

                                    @Override
                                    public void onPositiveButton() {
                                        // ACTION_CALL dials at once with the tel: URI, which is
                                        // why it runs only after both the permission grant and the
                                        // confirmation.
                                        Intent in = new Intent("android.intent.action.CALL", Uri
                                                .parse("tel:" + tel));
                                        getContext().startActivity(in);
                                    }

                                    @Override
                                    public void onNegativeButton() {
                                    }
                                });

                                builder.build().show();
                            }

                            @Override
                            public void onDenied() {
                            }
                        })
                        .request();
            }
        }
    };
}
