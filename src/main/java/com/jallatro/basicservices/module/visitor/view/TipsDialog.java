/*
 * A tip dialog whose layout is picked by a style type. Types 0 and 1 show only a cancel button,
 * while types 2 and 3 also show a register button that calls OnConfirmListener and then closes the
 * dialog. A message given to the constructor is written into R.id.tip_tv when the views are built,
 * and setMessage can replace it later.
 */
package com.jallatro.basicservices.module.visitor.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.jallatro.basicservices.R;

public class TipsDialog extends BaseFrameworkDialog implements View.OnClickListener{
    TextView mTvMsg;
    String mMsgStr;
    int mStyleType;//0、1：无注册按钮；2、3：带注册按钮
    public TipsDialog(Context context, int type) {
        super(context, R.style.CustomProgressDialog);
        mStyleType = type;
    }
    public TipsDialog(Context context, int style,String msg) {
        super(context, R.style.CustomProgressDialog);
        mStyleType = style;
        mMsgStr = msg;
    }

    @Override
    protected int bindLayoutId() {
        // Any type other than 0 to 3 falls to the default branch and returns 0 as the layout id.
        switch (mStyleType){
            case 0:
                return R.layout.view_scan_tips_dialog;
            case 1:
                return R.layout.view_scan_tips_dialog1;
            case 2:
                return R.layout.view_blacklist_tips_dialog;
            case 3:
                return R.layout.view_vist_cust_tip_dialog;
            default:
                return 0;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTvMsg = (TextView) findViewById(R.id.tip_tv);
        // A null or empty constructor message leaves whatever text the chosen layout defines.
        if(!TextUtils.isEmpty(mMsgStr)){
            mTvMsg.setText(mMsgStr);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initEvents() {
        // register_tv is looked up only for types 2 and 3, the layouts that carry a register
        // button.
        if(2 == mStyleType || 3 == mStyleType){
            findViewById(R.id.register_tv).setOnClickListener(this);
        }
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    /**
     * 设置是否可以取消
     */
    public void setCanClose(boolean canClose){
        setCancelable(canClose);
        setCanceledOnTouchOutside(canClose);
    }

    /**
     * 修改提示信息
     */
    public void setMessage(String strMessage){
        if(!TextUtils.isEmpty(strMessage)){
            if(mTvMsg != null){
                mTvMsg.setText(strMessage);
            }
        }
    }

    /**
     * 修改提示信息
     */
    public void setMessage(int strMessage){
        // 0 is skipped because it is not a valid resource id, just as the String overload skips
        // empty text.
        if(strMessage != 0){
            if(mTvMsg != null){
                mTvMsg.setText(strMessage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_tv) {
            dismiss();
        } else if (id == R.id.register_tv) {
            // The listener is told of the confirmation before the dialog is dismissed.
            mListener.onConfirm();
            dismiss();
        }
    }

    private OnConfirmListener mListener;
    public void setOnConfirmListener(OnConfirmListener listener){
        mListener = listener;
    }
    public interface OnConfirmListener{
        void onConfirm();
    }
}
