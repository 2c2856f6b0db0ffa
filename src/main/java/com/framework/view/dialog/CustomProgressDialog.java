/*
 * Progress dialog that shows one message, taken either from a string resource via findString or
 * from text. The message is buffered in mMessageStr until initViews binds the TextView; after
 * that, setMessage writes straight to the view.
 */
package com.framework.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.view.R;

public class CustomProgressDialog extends BaseFrameworkDialog {
    private CharSequence mMessageStr;
    private TextView mMessageTv;

    /**
     * @param context
     * @param isCancelable 是否可以取消
     * @param msgId String资源
     */
    public CustomProgressDialog(@NonNull Context context, boolean isCancelable, int msgId) {
        super(context, R.style.CustomProgressDialog);
        setCancelable(isCancelable);
        this.mMessageStr = findString(msgId);
    }

    /**
     * @param context
     * @param isCancelable 是否可以取消
     * @param msgStr 提示内容
     */
    public CustomProgressDialog(@NonNull Context context, boolean isCancelable, CharSequence msgStr) {
        super(context, R.style.CustomProgressDialog);
        setCancelable(isCancelable);
        this.mMessageStr = msgStr;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.v_alert_progress_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mMessageTv = findViewById(R.id.progress_tv);
        // Applies the text buffered by the constructor or by an earlier setMessage call.
        mMessageTv.setText(mMessageStr);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }


    /**
     * Before binding, the text is only buffered. After binding, mMessageStr is no longer updated
     * and keeps the text that was current at bind time.
     */
    public void setMessage(CharSequence msgStr) {
        if (mMessageTv != null) {
            this.mMessageTv.setText(msgStr);
        } else {
            this.mMessageStr = msgStr;
        }
    }

    /**
     * Resolves the resource through findString and follows the same buffering rule.
     */
    public void setMessage(int resId) {
        setMessage(findString(resId));
    }
}
