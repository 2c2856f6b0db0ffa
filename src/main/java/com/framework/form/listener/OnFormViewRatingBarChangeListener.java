/*
 * Callback for a rating change, flagging whether the user made it.
 */
package com.framework.form.listener;

import android.view.View;

public interface OnFormViewRatingBarChangeListener
{
	void onFormViewRatingChanged(View vFormView, float fValue, boolean isFromUser);
}
