package com.garvira.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

/**
 * Message boxes. Messages may hold simple HTML (the log upload result does).
 */
public class SPPopupMsgBox {

    public static AlertDialog popup(Context context, String title, String msg) {
        return msgbox(context, title, msg, null, "确定", null, null);
    }

    /**
     * A box with up to three buttons; a null or empty text leaves its button out. The positive
     * and negative buttons tell listener which one closed the box.
     */
    public static AlertDialog msgbox(Context context, String title, String msg, final SPPopupClosedListener listener,
                                     String positive, String negative, String neutral) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, SPPopup.theme());
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(Html.fromHtml(msg == null ? "" : msg));
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onDismissPositive(dialog);
                }
            });
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onDismissNegative(dialog);
                }
            });
        }
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, null);
        }
        return builder.show();
    }
}
