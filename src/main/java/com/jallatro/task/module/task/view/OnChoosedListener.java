/*
 * Callback that receives a choice as display names and ids, comma-joined when several items are
 * chosen.
 */
package com.jallatro.task.module.task.view;

public interface OnChoosedListener {
	public void onChooseClick(String nameStr,String idStr);
}
