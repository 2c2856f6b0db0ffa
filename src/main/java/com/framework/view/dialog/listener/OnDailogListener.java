package com.framework.view.dialog.listener;

/**
 * The two buttons of an alert dialog.
 */
public interface OnDailogListener {

    void onPositiveButton();

    void onNegativeButton();
}
