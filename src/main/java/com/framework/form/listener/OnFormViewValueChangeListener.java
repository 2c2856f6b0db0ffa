/*
 * Callback for a numeric value change, reported as a double.
 */
package com.framework.form.listener;

import android.view.View;

public interface OnFormViewValueChangeListener
{
	void onFormViewValueChange(View vFormView, double nValue);
}
