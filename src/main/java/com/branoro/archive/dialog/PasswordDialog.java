package com.branoro.archive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.solrorix.dc.R;

/** Asks for an archive's password. */
public class PasswordDialog {

    public interface DialogOnClickListener {
        void confirmOnClickListener(String password);
    }

    private final Activity activity;
    private final DialogOnClickListener listener;

    public PasswordDialog(Activity activity, DialogOnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Dialog showDialog() {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.archive_pwd_title)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.confirmOnClickListener(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }
}
