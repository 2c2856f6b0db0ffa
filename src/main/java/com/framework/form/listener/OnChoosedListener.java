/*
 * Callback that receives the list of chosen files once a choice is confirmed.
 */
package com.framework.form.listener;

import com.framework.form.model.FileInfo;

import java.util.ArrayList;

public interface OnChoosedListener
{
	void onChooseClick(ArrayList<FileInfo> arrFileInfos);
}
