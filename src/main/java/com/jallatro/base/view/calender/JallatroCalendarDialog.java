/*
 * Calendar date-picker dialog that keeps the behaviour of CustomCalendarDialog and only supplies
 * the app's look. Its two overrides return a CalendarTheme instance for the theme hook and the
 * theme colour resource for the selected-day background. Each constructor forwards its arguments
 * unchanged, so the defaults for an omitted year, month, mode or theme come from the base class.
 */
package com.jallatro.base.view.calender;

import android.content.Context;

import com.framework.view.calendar.bizs.themes.DPTheme;
import com.framework.view.calendar.cons.DPMode;
import com.framework.view.dialog.CustomCalendarDialog;
import com.framework.view.dialog.listener.OnDateChooseListener;
import com.jallatro.base.R;

public class JallatroCalendarDialog extends CustomCalendarDialog{

	public JallatroCalendarDialog(Context context, int initYear,
			int initMonth, OnDateChooseListener onDateChooseListener,
			boolean isCancelable, DPMode dpMode, DPTheme dpTheme) {
		super(context, initYear, initMonth, onDateChooseListener, isCancelable, dpMode,
				dpTheme);
	}

	public JallatroCalendarDialog(Context context, int initYear,
			int initMonth, OnDateChooseListener onDateChooseListener,
			boolean isCancelable, DPMode dpMode) {
		super(context, initYear, initMonth, onDateChooseListener, isCancelable, dpMode);
	}

	public JallatroCalendarDialog(Context context,
			OnDateChooseListener onDateChooseListener, boolean isCancelable,
			DPMode dpMode) {
		super(context, onDateChooseListener, isCancelable, dpMode);
	}

	public JallatroCalendarDialog(Context context,
			OnDateChooseListener onDateChooseListener, boolean isCancelable) {
		super(context, onDateChooseListener, isCancelable);
	}

	public JallatroCalendarDialog(Context context,
			OnDateChooseListener onDateChooseListener) {
		super(context, onDateChooseListener);
	}

	@Override
	protected DPTheme bindTheme() {
		// A new theme object is created on every call rather than shared.
		return new CalendarTheme();
	}
	
	@Override
	protected int getSelectedBgColor() {
		// Resolved from the theme colour resource, so changing that colour restyles the selected
		// day here.
		return findColor(R.color.theme);
	}
}
