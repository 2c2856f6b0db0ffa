package com.framework.view.dialog.listener;

/**
 * Told what was chosen in a list dialog: see OnListSingleChooseListener and
 * OnListMultChooseListener.
 */
public interface OnChooseListener {
}
