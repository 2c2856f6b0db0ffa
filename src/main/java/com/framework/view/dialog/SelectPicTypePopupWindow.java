/*
 * Bottom-anchored popup with camera, album and file choices plus cancel; a click dismisses it and
 * forwards to OnSelectPicTypeListener. Three flags decide in initViews which rows get click
 * handlers and which are hidden; the two-argument constructor enables camera and album only. A
 * touch listener on the content view dismisses the popup when a release lands above the options
 * panel. show() hides the soft keyboard before displaying the window.
 */
package com.framework.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.framework.lib.popup.base.BaseFrameworkPopupWindowV2;
import com.framework.lib.util.KeyboardUtils;
import com.framework.view.R;
import com.framework.view.dialog.listener.OnSelectPicTypeListener;

public class SelectPicTypePopupWindow  extends BaseFrameworkPopupWindowV2 implements View.OnClickListener{
    private boolean mHasCamera;
    private boolean mHasAlbum;
    private boolean mHasFile;
    private OnSelectPicTypeListener mListener;

    public SelectPicTypePopupWindow(Context context, OnSelectPicTypeListener listener) {
        this(context,listener,true,true,false);
    }

    public SelectPicTypePopupWindow(Context context, OnSelectPicTypeListener listener,boolean mHasCamera,boolean mHasAlbum,boolean mHasFile) {
        super(context);
        this.mListener=listener;
        this.mHasCamera=mHasCamera;
        this.mHasAlbum=mHasAlbum;
        this.mHasFile=mHasFile;
        // The flags are assigned before init() so they are already set if init() builds the views.
        init();
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first. Cancel matches none of the branches below, so it only
        // closes the window.
        dismiss();
        if (mListener != null) {
            if (R.id.camera_tv == v.getId()) {
                mListener.camera();
            } else if (R.id.album_tv == v.getId()) {
                mListener.album();
            }else if (R.id.file_tv == v.getId() ) {
                mListener.file();
            }
        }
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.BottomToTopAnim;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        gravity(Gravity.BOTTOM);
        // Half-transparent black backdrop (alpha 0x80) behind the bottom panel.
        backgroundColor(Color.parseColor("#80000000"));
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.v_alert_pic_type_select_ppw;
    }

    @Override
    protected void initViews() {
       if (mHasCamera){
           findViewById(R.id.camera_tv).setOnClickListener(this);
       }else{
           findViewById(R.id.camera_tv).setVisibility(View.GONE);
       }

       if (mHasAlbum){
           findViewById(R.id.album_tv).setOnClickListener(this);
       }else {
           findViewById(R.id.album_tv).setVisibility(View.GONE);
       }

       // The file row is only made visible here and never hidden, so when the flag is false its
       // visibility is whatever the layout sets.
       if (mHasFile){
           findViewById(R.id.file_ll).setVisibility(View.VISIBLE);
           findViewById(R.id.file_tv).setOnClickListener(this);
       }

        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top offset within its parent. A release whose y is smaller lies
                // above the options and closes the popup.
                int height = getContentView().findViewById(R.id.pop_ll).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, including those that do
                // not dismiss.
                return true;
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {

    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {

    }

    @Override
    protected void setLoadingDialogCanelable(boolean cancelable) {

    }

    /**
     * 在合适的地方调用
     */
    public void show() {
        KeyboardUtils.hideSoftInput(getContext());
        showWindow();
    }
}
