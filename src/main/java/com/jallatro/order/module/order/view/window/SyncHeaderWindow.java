/*
 * Shows a transparent header at the top of the pending-upload list, holding a selected-item count,
 * a toggle between select-all and select-none, and a cancel action. Both actions are forwarded to
 * the caller's listener; the toggle flips its own state first. The caller keeps the count current
 * by calling updateSelectedNums. The header does not close on outside taps or on the back key.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.BarUtils;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

/**
 * 获取待上传数据列表页面顶部视图
 */

public class SyncHeaderWindow extends BasePopupWindowV2 implements View.OnClickListener{
    private final View.OnClickListener mListener;
    /**
     * When true, the title bar is made taller so that it also covers the status bar.
     */
    private final boolean mUseNormalTitle;
    private TextView mSelectNumsTv,mAllSelectTv;

    public SyncHeaderWindow(Context context, boolean useNormalTitle, View.OnClickListener listener) {
        super(context);
        mUseNormalTitle = useNormalTitle;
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
        gravity(Gravity.TOP);
        backPressEnable(false);
        backgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_sync_header_ppw;
    }

    @Override
    protected void initViews() {
        if (mUseNormalTitle){
            View titleBar = findViewById(R.id.title_bar);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            // The height is the status bar plus x88, so a 72 px status bar and an x88 of 88 px
            // give 160 px.
            layoutParams.height = BarUtils.getStatusBarHeight() + findDimension(R.dimen.x88);
            titleBar.setLayoutParams(layoutParams);
            titleBar.setPadding(findDimension(R.dimen.x30), 0, findDimension(R.dimen.x30), findDimension(R.dimen.x23));
        }
        mSelectNumsTv = (TextView) findViewById(R.id.select_nums_tv);
        mAllSelectTv = (TextView) findViewById(R.id.all_select_tv);
        // The tag holds the toggle state as a Boolean; true means everything is selected and the
        // text then offers select-none.
        mAllSelectTv.setTag(false);
        mSelectNumsTv.setText(String.format(findString(R.string.select_num), 1));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.all_select_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View view) {
        if (R.id.all_select_tv == view.getId()){
            // The new state is stored in the tag before the listener runs, so the listener can
            // read it back from view.getTag().
            boolean selectTag = (boolean) view.getTag();
            selectTag = !selectTag;
            view.setTag(selectTag);
            if (selectTag){
                mAllSelectTv.setText(R.string.select_no);
            }else {
                mAllSelectTv.setText(R.string.select_all);
            }
        }
        mListener.onClick(view);
    }

    /**
     * The null check makes calls that arrive before the views are found do nothing.
     */
    public void updateSelectedNums(int n){
        if (mSelectNumsTv!=null){
            mSelectNumsTv.setText(String.format(findString(R.string.select_num), n));
        }
    }
}
