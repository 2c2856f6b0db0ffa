package com.branoro.schedule.activity;

import com.branoro.schedule.R;

/** A change to a meeting ("fdid"). */
public class MeetingEditActivity extends CalendarFormActivity {
    @Override
    int instanceType() {
        return 1;
    }

    @Override
    int titleRes() {
        return R.string.meeting_edit_title;
    }
}
