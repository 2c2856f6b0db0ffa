package com.garvira.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A box asking for one line of text, with an optional "remember" check box.
 */
public class SPPopupInputBox {

    public interface SPInputBoxCallback {
        void OnInputBoxText(String text, boolean remember);
    }

    /**
     * checkText names the check box (none when empty); text and hint prefill the field. The
     * callback runs when the user confirms.
     */
    public static AlertDialog inputBox(Context context, String title, int inputType, String checkText,
                                       String text, String hint, final SPInputBoxCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText edit = new EditText(context);
        edit.setInputType(inputType);
        if (text != null) edit.setText(text);
        if (hint != null) edit.setHint(hint);
        layout.addView(edit);
        final CheckBox check = new CheckBox(context);
        if (!TextUtils.isEmpty(checkText)) {
            check.setText(checkText);
            layout.addView(check);
        }
        return new AlertDialog.Builder(context, SPPopup.theme())
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.OnInputBoxText(edit.getText().toString(), check.isChecked());
                        }
                    }
                })
                .show();
    }
}
