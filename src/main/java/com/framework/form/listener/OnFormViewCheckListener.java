/*
 * Callback for a check change in a form view, given the checked id.
 */
package com.framework.form.listener;

import android.view.View;

public interface OnFormViewCheckListener
{
	void onFormViewCheck(View vFormView, int nCheckedId);
}
