/*
 * Month-level picker set up the same way as the day dialog: the constructors only delegate, so
 * which of year, month, listener, cancelability, mode and theme fall back to defaults depends on
 * the overload chosen and on the base class.
 */
package com.jallatro.base.view.calender;

import android.content.Context;

import com.framework.view.calendar.bizs.themes.DPTheme;
import com.framework.view.calendar.cons.DPMode;
import com.framework.view.dialog.CustomMonthCalendarDialog;
import com.framework.view.dialog.listener.OnDateChooseListener;
import com.jallatro.base.R;

/**
 * Month-picker counterpart of JallatroCalendarDialog, with the same theme and selection colour;
 * every constructor passes its arguments unchanged to CustomMonthCalendarDialog.
 */
public class JallatroMonthCalendarDialog extends CustomMonthCalendarDialog {


	/**
	 * Fullest overload: it also passes an explicit DPTheme to the base class, separate from the
	 * one bindTheme returns.
	 */
	public JallatroMonthCalendarDialog(Context context, int initYear,
			int initMonth, OnDateChooseListener onDateChooseListener,
			boolean isCancelable, DPMode dpMode, DPTheme dpTheme) {
		super(context, initYear, initMonth, onDateChooseListener, isCancelable, dpMode,
				dpTheme);
	}

	public JallatroMonthCalendarDialog(Context context, int initYear,
			int initMonth, OnDateChooseListener onDateChooseListener,
			boolean isCancelable, DPMode dpMode) {
		super(context, initYear, initMonth, onDateChooseListener, isCancelable, dpMode);
	}

	public JallatroMonthCalendarDialog(Context context,
			OnDateChooseListener onDateChooseListener, boolean isCancelable,
			DPMode dpMode) {
		super(context, onDateChooseListener, isCancelable, dpMode);
	}

	public JallatroMonthCalendarDialog(Context context,
			OnDateChooseListener onDateChooseListener, boolean isCancelable) {
		super(context, onDateChooseListener, isCancelable);
	}

	/**
	 * Smallest overload, with only a context and the listener; every other setting is left to
	 * CustomMonthCalendarDialog's own defaults.
	 */
	public JallatroMonthCalendarDialog(Context context,
			OnDateChooseListener onDateChooseListener) {
		super(context, onDateChooseListener);
	}

	@Override
	protected DPTheme bindTheme() {
		// The same CalendarTheme as the day dialog, so both pickers look alike; a fresh instance
		// is made on each call.
		return new CalendarTheme();
	}
	
	@Override
	protected int getSelectedBgColor() {
		return findColor(R.color.theme);
	}
}
