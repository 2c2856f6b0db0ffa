package com.framework.view.dialog.listener;

/**
 * An OnDailogListener for callers that only care about the positive button.
 */
public abstract class OnSimpleDailogListener implements OnDailogListener {

    @Override
    public void onNegativeButton() {
    }
}
