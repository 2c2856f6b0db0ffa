/*
 * A CustomAlterDialog variant that adds a fixed warning line chosen by an integer flag. The
 * constructor is private, so the dialog can only be created through its nested Builder. The
 * Builder collects warFlag together with the inherited fields and passes them all to the
 * constructor. After the base setup, onCreate sets the dialog width to 75% of the screen, caps the
 * content height at half the screen and fills in the tip text.
 */
package com.jallatro.order.module.device.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.framework.lib.util.WindowDispaly;
import com.framework.view.dialog.CustomAlterDialog;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.order.R;

public class JallatroAlertWithDeviceDialog extends CustomAlterDialog {
    private TextView mAlertTip;
    private int mWarFlag;

    private JallatroAlertWithDeviceDialog(Context context, OnDailogListener onDailogListener, String titleStr, String contentStr,
                                         String lBtnStr, String rBtnStr, boolean isCancel, int contentGravity
            , boolean isClickAutoClose, boolean isBold
            , int warFlag, int RBtnTxtColor) {
        super(context, onDailogListener, titleStr, contentStr, lBtnStr, rBtnStr, isCancel, contentGravity
                , isClickAutoClose, isBold, RBtnTxtColor);
        this.mWarFlag = warFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first so the layout's views exist before they are looked up.
        super.onCreate(savedInstanceState);
        View bg = findViewById(R.id.alert_ll);
        // Example: on a screen 1080 px wide the dialog is 810 px wide; the height still wraps its
        // content.
        int dialogW = (int)(WindowDispaly.getWidth()*0.75);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogW, ViewGroup.LayoutParams.WRAP_CONTENT);
        bg.setLayoutParams(layoutParams);

        mAlertTip = (TextView) findViewById(R.id.alert_tip_tv);

        TextView contentTv = (TextView) findViewById(R.id.alert_content_tv);
        contentTv.setMaxHeight(WindowDispaly.getHeight()/2);

        // Flags 1 and 2 each choose one of two fixed messages; any other value, including the
        // Builder's default of 0, leaves the tip text as the layout provides it.
        if(mWarFlag == 1){
            mAlertTip.setText("本次巡检数据异常！");
        }else if(mWarFlag == 2){
            mAlertTip.setText("本次巡检数据异常，是否确认生成报障工单？");
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_alert_dialog_with_device;
    }

    public static class Builder extends CustomAlterDialog.Builder<JallatroAlertWithDeviceDialog.Builder>{
        /**
         * Stays 0 unless warFlag is called, in which case no extra message is set.
         */
        private int mWarFlag;

        public Builder(Context context) {
            super(context);
        }

        public JallatroAlertWithDeviceDialog.Builder warFlag(int flag){
            this.mWarFlag = flag;
            return this;
        }

        @Override
        public JallatroAlertWithDeviceDialog build(){
            return new JallatroAlertWithDeviceDialog(mContext, mOnDailogListener, mTitleStr, mContentStr
                    , mLBtnStr, mRBtnStr, mIsCancelable, mContentGravity
                    , mIsClickAutoClose, mIsRBtnTxtBold
                    , mWarFlag, mRBtnTxtColor);
        }
    }
}
