package com.branoro.commonui.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.commonui.R;

/** The app's loading and download-progress dialogs (built, not yet shown). */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static Dialog showDialog(Activity activity) {
        return showDialog(activity, null);
    }

    /** A loading dialog with the message, or the default loading text when it is empty. */
    public static Dialog showDialog(Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity, R.style.CommonLoadingDialog);
        dialog.setContentView(R.layout.common_dialog_loading);
        TextView message = (TextView) dialog.findViewById(R.id.common_loading_message);
        message.setText(TextUtils.isEmpty(msg) ? activity.getString(R.string.common_loading) : msg);
        return dialog;
    }

    /** The dialog that shows an app update's download: a RadialProgressWidget (radial_view). */
    public static Dialog showRadialProgressDialog(Activity activity, String version) {
        Dialog dialog = new Dialog(activity, R.style.CommonLoadingDialog);
        dialog.setContentView(R.layout.common_dialog_radial_progress);
        TextView title = (TextView) dialog.findViewById(R.id.common_radial_title);
        title.setText(activity.getString(R.string.common_downloading_version, version == null ? "" : version));
        title.setVisibility(View.VISIBLE);
        return dialog;
    }
}
