package com.framework.view.dialog.listener;

/**
 * The id of the one item chosen.
 */
public interface OnListSingleChooseListener extends OnChooseListener {

    void chooseListItem(String item);
}
