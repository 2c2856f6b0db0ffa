/*
 * A cancellable progress dialog whose layout has one text line, R.id.progress_tv, that callers can
 * reword through setMessage. It defaults to the CustomProgressDialog style and starts closable by
 * the back key but not by touching outside.
 */
package com.jallatro.basicservices.module.visitor.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.jallatro.basicservices.R;

public class ScanProgressDialog extends BaseFrameworkDialog{
    TextView mProgressTv;
    public ScanProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    public ScanProgressDialog(Context context, int style) {
        super(context, style);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.scan_progress_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mProgressTv = (TextView) findViewById(R.id.progress_tv);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }


    /**
     * 设置是否可以取消
     */
    public void setCanClose(boolean canClose){
        // One flag drives both back-key cancel and outside-touch cancel, unlike initViews, which
        // sets them differently.
        setCancelable(canClose);
        setCanceledOnTouchOutside(canClose);
    }

    /**
     * 修改waiting的提示信息
     */
    public void setMessage(String strMessage){
        // mProgressTv is only assigned in initViews, so a message set before the views exist is
        // dropped, not stored.
        if(mProgressTv != null){
            mProgressTv.setText(strMessage);
        }
    }

    /**
     * 修改waiting的提示信息
     */
    public void setMessage(int strMessage){
        if(mProgressTv != null){
            mProgressTv.setText(strMessage);
        }
    }
}
