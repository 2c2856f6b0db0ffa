/*
 * A popup menu that offers the quickOrder action from baozhang_tv and, only when built with
 * hasBatch, the batch_tv action, and forwards both to a listener supplied by the caller. The
 * constructor stores the flag before calling init(). This order matters because initViews and
 * initEvents read the flag to hide the batch row and its divider and to skip wiring its click.
 */
package com.jallatro.order.module.device.view;

import android.content.Context;
import android.view.View;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

public class DeviceInspectionMoreWindow extends BasePopupWindowV2 implements View.OnClickListener{
    private final boolean hasBatch;
    private OnClickListener mOnClickListener;

    public DeviceInspectionMoreWindow(Context context, boolean _hasBatch) {
        super(context);
        this.hasBatch = _hasBatch;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        offsetY(findDimension(R.dimen.x_40));
        backgroundColor(0);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.device_inspection_more_ppw;
    }

    @Override
    protected void initViews() {
        if(!hasBatch){
            findViewById(R.id.mid_line).setVisibility(View.GONE);
            findViewById(R.id.batch_tv).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.baozhang_tv).setOnClickListener(this);

        if(hasBatch)findViewById(R.id.batch_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing when no listener is set; otherwise the popup closes first and then
        // dispatches on the clicked view's id.
        if(mOnClickListener != null){
            dismiss();
            if(v.getId() == R.id.baozhang_tv){
                mOnClickListener.quickOrder();
            }else if(v.getId() == R.id.batch_tv){
                mOnClickListener.batchDevice();
            }
        }
    }

    /**
     * Returns this so the listener can be chained onto the constructor call.
     */
    public DeviceInspectionMoreWindow listener(OnClickListener _onClickListener){
        this.mOnClickListener = _onClickListener;
        return this;
    }

    public interface OnClickListener {
        public void quickOrder();
        public void batchDevice();
    }
}
