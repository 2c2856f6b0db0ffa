/*
 * Callback for a click on a calendar view, passing the view and a position string.
 */
package com.branoro.schedule.listener;

import android.view.View;

public interface OnCalendarClickListener {
    void click(View view, String position);
}
