/*
 * Offers a transfer action for one service order in a bottom popup with a transparent background.
 * Tapping the transfer entry shows a confirmation dialog and closes the popup at once. Confirming
 * starts the transfer screen for a result, passing organId and serviceOrderId as extras.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.order.ui.OrderInfoActivity;
import com.jallatro.order.module.order.ui.TransferOrderActivity;

/**
 * 工单-更多
 */

public class OrderMoreWindow extends BasePopupWindowV2 {

    /**
     * Both ids are kept only to be passed on as extras when the transfer screen is started.
     */
    private String organId;
    private String serviceOrderId;

    public OrderMoreWindow(Context context, String organId, String serviceOrderId) {
        super(context);
        this.organId = organId;
        this.serviceOrderId = serviceOrderId;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        backgroundColorRes(R.color.transparent);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_more_ppw;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.transfer_order_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener reads both ids from the fields when the user confirms,
                // not when the dialog is built.
                new JallatroAlertDialog.Builder(getContext())
                        .title(R.string.tips)
                        .content("您确认该工单需要转地产处理？")
                        .lbtn("再想想")
                        .rbtn(R.string.ok)
                        .listener(new OnDailogListener() {
                            @Override
                            public void onPositiveButton() {
                                // extra_data1 carries organId and extra_data2 carries
                                // serviceOrderId; the receiving screen must read the same keys.
                                Intent in = new Intent(getContext(), TransferOrderActivity.class);
                                in.putExtra("extra_data1", organId);
                                in.putExtra("extra_data2", serviceOrderId);
                                // The result comes back to the host under its handle-order request code.
                                getContext().startActivityForResult(in, OrderInfoActivity.REQUEST_HANDLE_ORDER);
                            }

                            // Choosing the left button starts nothing.
                            @Override
                            public void onNegativeButton() {

                            }
                        })
                        .build().show();
                // The popup closes as soon as the dialog is shown, whichever button is chosen
                // afterwards.
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {
    }
}
