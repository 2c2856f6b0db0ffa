package com.framework.view.dialog.listener;

import java.util.List;

/**
 * The dates picked (several, or a range), each as "yyyy-M-d".
 */
public interface OnMultDateChooseListener extends OnDateChooseListener {

    void choosedMultipleDate(List<String> dates);
}
