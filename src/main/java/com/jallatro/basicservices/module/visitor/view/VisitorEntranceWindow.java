/*
 * A popup menu with three entries: history, approve and QR code. A tap on any entry forwards to
 * the matching OnChooseListener method and then closes the popup.
 */
package com.jallatro.basicservices.module.visitor.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.basicservices.R;

public class VisitorEntranceWindow extends BasePopupWindowV2 implements View.OnClickListener{
    private TextView mHistoryTv, mApproveTv, mQrCodeTv;
    private OnChooseListener mlistener;
    public VisitorEntranceWindow(Context context, OnChooseListener listener) {
        super(context);
        // mlistener is assigned before init() runs, so anything init() sets up already sees it.
        mlistener = listener;
        init();
    }
    @Override
    protected int bindLayoutId() {
        return R.layout.view_visit_entrance_window;
    }
    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }
    @Override
    protected void initViews() {
        mHistoryTv = (TextView) findViewById(R.id.history);
        mApproveTv = (TextView) findViewById(R.id.approve);
        mQrCodeTv = (TextView) findViewById(R.id.qrcode);
    }
    @Override
    protected void initEvents() {
        // One listener, this, serves all three entries, and onClick tells them apart by comparing
        // the clicked view.
        bindViewClickListener(this, mHistoryTv, mApproveTv, mQrCodeTv);
    }
    @Override
    protected void initDatas() {
    }
    @Override
    public void onClick(View v) {
        if(v.equals(mHistoryTv)){
            // A null listener is allowed: the choice is then ignored, but the popup still
            // dismisses.
            if(mlistener!= null){
                mlistener.goHistory();
            }
            dismiss();
        }else if(v.equals(mApproveTv)){
            if(mlistener!= null){
                mlistener.goApprove();
            }
            dismiss();
        }else if(v.equals(mQrCodeTv)){
            if(mlistener!= null){
                mlistener.goQrCode();
            }
            dismiss();
        }
    }
    public interface OnChooseListener{
        void goHistory();
        void goApprove();
        void goQrCode();
    }
}
