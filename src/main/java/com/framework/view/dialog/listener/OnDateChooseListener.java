package com.framework.view.dialog.listener;

/**
 * The date picked, as "yyyy-M-d".
 */
public interface OnDateChooseListener {

    void choosedDate(String data);
}
