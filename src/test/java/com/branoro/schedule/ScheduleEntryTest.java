package com.branoro.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.fragment.ScreensRig;
import com.branoro.schedule.activity.ScheduleActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An entry of the calendar the workplace opens after alice's login: its detail from the day's
 * row, and its deletion from the detail's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ScheduleEntryTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void anEntryOpensFromTheDayAndIsDeleted() throws Exception {
        MainActivity home = ScheduleTest.login();
        int id = ScheduleTest.addToday("Dentist");
        ScheduleActivity activity = ScheduleTest.openSchedule(home);
        ScreensRig.await("today's entry", () -> ScheduleTest.dayRow(activity, "Dentist") != null);
        ScheduleTest.dayRow(activity, "Dentist").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleEditInfoActivity.class.getName(), open.getComponent().getClassName());

        ScheduleEditInfoActivity info = Robolectric.buildActivity(ScheduleEditInfoActivity.class, open).setup().get();
        ScreensRig.await("the entry", () -> "Dentist".equals(((TextView) info.findViewById(R.id.doc_subject)).getText().toString()));
        assertEquals("Room A", ((TextView) info.findViewById(R.id.fd_place)).getText().toString());
        assertEquals("Agenda", ((TextView) info.findViewById(R.id.fd_details)).getText().toString());

        shadowOf(info).clickMenuItem(R.id.action_more);
        ScreensRig.popupView(R.id.cancle_meeting).performClick();
        ScreensRig.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ScreensRig.await("the entry deleted", info::isFinishing);
        assertNull(ScreensRig.row("calendarEntries", "ucalendarid", String.valueOf(id)));
    }
}
