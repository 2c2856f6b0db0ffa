package com.framework.view.dialog.listener;

import java.util.List;

/**
 * The ids of the items chosen (null when none).
 */
public interface OnListMultChooseListener extends OnChooseListener {

    void chooseListItems(List<String> items);
}
