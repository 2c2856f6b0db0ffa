/*
 * Callback for an editor action; the boolean returned reports whether it was handled.
 */
package com.framework.form.listener;

import android.view.KeyEvent;
import android.view.View;

public interface OnFormViewEditorActionListener
{
	boolean onFormViewEditorAction(View vFormView,int nActionId, KeyEvent keyEvent);

}
