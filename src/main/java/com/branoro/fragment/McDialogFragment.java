package com.branoro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a ready-made dialog inside a DialogFragment, so it survives the activity's state changes
 * and is dismissed with it.
 */
public class McDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnDismissListener onDismissListener;

    public static McDialogFragment newInstance(Dialog dialog) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.dialog = dialog;
        return fragment;
    }

    /** The listener hears the dialog's dismissal (core: ConnectionChangeReceiver). */
    public static McDialogFragment newInstance(Dialog dialog, DialogInterface.OnDismissListener onDismissListener) {
        McDialogFragment fragment = newInstance(dialog);
        fragment.onDismissListener = onDismissListener;
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment the system recreates has lost its dialog and closes itself.
        if (dialog == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    /**
     * Shown allowing state loss, so a dialog that arrives while the screen is stopping does not
     * throw.
     */
    public void show(FragmentManager manager) {
        manager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }
}
