/*
 * Shows a dialog that cannot be cancelled, built from the view_qr_photo_tips_dialog layout. Its
 * single ok button closes the dialog and then notifies the caller through OnSubmitListener.
 */
package com.jallatro.order.module.patrol.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.jallatro.order.R;

public class ShowQrPhotoTipsDialog extends BaseFrameworkDialog{

    OnSubmitListener mOnSubmitListener;

    public interface OnSubmitListener{
        void onClick();
    }
    /**
     * The listener may be null; the ok handler checks for null before calling it.
     */
    public ShowQrPhotoTipsDialog(Context context,OnSubmitListener onSubmitListener) {
        super(context, R.style.CustomDialog);
        mOnSubmitListener = onSubmitListener;

    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // Back press and outside taps cannot close the dialog, so the ok button is the way out
        // wired in this class.
        setCancelable(false);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_qr_photo_tips_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initEvents() {

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses before notifying, so the callback runs while the dialog is already
                // closing.
                dismiss();
                if(mOnSubmitListener!=null){
                    mOnSubmitListener.onClick();
                }
            }
        });
    }

    @Override
    protected void initDatas() {

    }
}
