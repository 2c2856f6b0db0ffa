/*
 * Shows a single sync button in a transparent popup at the bottom of the screen and sends its
 * clicks to the listener given to the constructor. The window is set not to close on outside taps
 * or on the back key, so it stays up until code dismisses it.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

/**
 * 显示同步待上传数据按钮
 */

public class SyncBtnWindow extends BasePopupWindowV2 {
    private final View.OnClickListener mListener;

    public SyncBtnWindow(Context context, View.OnClickListener listener) {
        super(context);
        mListener = listener;
        init();
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        outSideDismissEnable(false);
        outSideTouchable(true);
        gravity(Gravity.BOTTOM);
        backPressEnable(false);
        backgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_sync_btn_ppw;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.sync_btn).setOnClickListener(mListener);
    }

    @Override
    protected void initDatas() {

    }
}
