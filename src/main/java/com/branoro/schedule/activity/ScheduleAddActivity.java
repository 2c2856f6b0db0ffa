package com.branoro.schedule.activity;

import com.branoro.schedule.R;

/** A new schedule entry, or (with "fdid") a change to one. */
public class ScheduleAddActivity extends CalendarFormActivity {
    @Override
    int instanceType() {
        return 0;
    }

    @Override
    int titleRes() {
        return R.string.schedule_add_title;
    }
}
