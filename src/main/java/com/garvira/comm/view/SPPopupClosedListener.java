package com.garvira.comm.view;

import android.content.DialogInterface;

/**
 * Told which button closed a message box. Both do nothing unless overridden.
 */
public class SPPopupClosedListener {

    public void onDismissPositive(DialogInterface dialog) {
    }

    public void onDismissNegative(DialogInterface dialog) {
    }
}
