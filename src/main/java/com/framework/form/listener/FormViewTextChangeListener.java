/*
 * Callback contract for the before, during and after stages of a text change, with the changed
 * form view passed to each; NoCopySpan keeps it from being copied along with the text.
 */
package com.framework.form.listener;

import android.text.Editable;
import android.text.NoCopySpan;
import android.view.View;

public interface FormViewTextChangeListener extends NoCopySpan
{
	void beforeFormViewTextChanged(View vFormView, CharSequence s, int start, int count, int after);

	void onFormViewTextChanged(View vFormView, CharSequence s, int start, int before, int count);

	void afterFormViewTextChanged(View vFormView, Editable s);
}
