package com.branoro.schedule.activity;

import com.branoro.schedule.R;

/** A new meeting. */
public class MeetingAddActivity extends CalendarFormActivity {
    @Override
    int instanceType() {
        return 1;
    }

    @Override
    int titleRes() {
        return R.string.meeting_add_title;
    }
}
