package com.garvira.comm.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A waiting box with a spinner and a message that can change while it shows.
 */
@SuppressWarnings("deprecation")
public class SPPopupWaiting {
    private final ProgressDialog mDialog;

    private SPPopupWaiting(Context context) {
        mDialog = new ProgressDialog(context, SPPopup.theme());
    }

    /** Shows the box; when cancelable is given the user may close it, and listener hears that. */
    public static SPPopupWaiting popup(Context context, String title, String msg, final SPPopupClosedListener listener) {
        final SPPopupWaiting w = new SPPopupWaiting(context);
        w.mDialog.setTitle(title);
        w.mDialog.setMessage(msg == null ? "" : msg);
        w.mDialog.setCancelable(listener != null);
        if (listener != null) {
            w.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onDismissNegative(dialog);
                }
            });
        }
        w.mDialog.show();
        return w;
    }

    public void setMessage(final String msg) {
        mDialog.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mDialog.setMessage(msg);
            }
        });
    }

    /** Closes the box; result is the caller's code for how the wait ended. */
    public void close(int result) {
        mDialog.dismiss();
    }
}
