package com.framework.lib.popup.listener;

/**
 * Told when a BaseFrameworkPopupWindowV2 closes.
 */
public abstract class OnDismissListener {

    public abstract void onDismiss();
}
