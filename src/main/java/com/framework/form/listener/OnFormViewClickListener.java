/*
 * Callback for a click on a form item, given the clicked view.
 */
package com.framework.form.listener;

import android.view.View;

public interface OnFormViewClickListener
{
	void onFormViewClick(View vFormItem);
}
