package com.branoro.luckymoney.bean;

import android.app.Activity;
import android.app.Dialog;

import com.branoro.commonui.util.DialogUtil;

/** The one loading dialog of the lucky money screens that are not BaseActivity. */
public class DialogBean {
    private static final DialogBean INSTANCE = new DialogBean();

    private Dialog dialog;

    public static DialogBean getInstance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        hideLoading();
        if (activity != null && !activity.isFinishing()) {
            dialog = DialogUtil.showDialog(activity);
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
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
