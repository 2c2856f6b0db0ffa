package com.branoro.bean;

import android.app.Activity;
import android.app.Dialog;

import com.branoro.commonui.util.DialogUtil;

/**
 * One loading dialog at a time, for screens that have none of their own.
 */
public class DialogBean {

    private static DialogBean instance;

    private Dialog dialog;

    private DialogBean() {
    }

    public static DialogBean getInstance() {
        if (instance == null) {
            synchronized (DialogBean.class) {
                if (instance == null) {
                    instance = new DialogBean();
                }
            }
        }
        return instance;
    }

    public void showLoading(Activity activity) {
        hideLoading();
        dialog = DialogUtil.showDialog(activity);
        dialog.show();
    }

    public void hideLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
