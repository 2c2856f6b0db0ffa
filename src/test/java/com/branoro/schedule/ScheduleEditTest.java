package com.branoro.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.fragment.ScreensRig;
import com.branoro.schedule.activity.ScheduleActivity;
import com.branoro.schedule.activity.ScheduleAddActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A new entry of the calendar the workplace opens after alice's login, from the calendar's add
 * menu, and a change to it from the entry's edit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ScheduleEditTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    @Test
    public void aNewEntryIsSavedAndChanged() throws Exception {
        ScheduleActivity calendar = ScheduleTest.openSchedule(ScheduleTest.login());
        shadowOf(calendar).clickMenuItem(R.id.action_add);
        ScreensRig.popupView(R.id.add_item).performClick();
        Intent add = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ScheduleAddActivity.class.getName(), add.getComponent().getClassName());

        ScheduleAddActivity form = Robolectric.buildActivity(ScheduleAddActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_subject)).setText("Budget review");
        ((EditText) form.findViewById(R.id.et_place)).setText("Hall 2");
        // it starts at midnight today, so that the calendar's day shows it at any hour of the run
        form.findViewById(R.id.tv_start).performClick();
        Calendar today = Calendar.getInstance();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ScreensRig.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 0);
        ScreensRig.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_save).performClick();
        ScreensRig.await("the entry saved", form::isFinishing);
        JsonObject saved = ScreensRig.row("calendarEntries", "subject", "Budget+review");
        assertEquals("alice", saved.get("userid").getAsString());

        // the same form, opened from the entry's "edit", changes it
        ScreensRig.await("the new entry on the day", () -> ScheduleTest.dayRow(calendar, "Budget review")).performClick();
        ScheduleEditInfoActivity info = Robolectric.buildActivity(ScheduleEditInfoActivity.class,
                ScreensRig.nextStarted(calendar)).setup().get();
        ScreensRig.await("the entry", () -> "Budget review".equals(((TextView) info.findViewById(R.id.doc_subject)).getText().toString()));
        shadowOf(info).clickMenuItem(R.id.action_more);
        ScreensRig.popupView(R.id.edit_meeting).performClick();
        ScheduleAddActivity edit = Robolectric.buildActivity(ScheduleAddActivity.class, ScreensRig.nextStarted(info)).setup().get();
        EditText subject = edit.findViewById(R.id.et_subject);
        ScreensRig.await("the entry in the form", () -> "Budget review".equals(subject.getText().toString()));
        assertEquals("Hall 2", ((EditText) edit.findViewById(R.id.et_place)).getText().toString());
        subject.setText("Budget review (moved)");
        edit.findViewById(R.id.btn_save).performClick();
        ScreensRig.await("the change saved", edit::isFinishing);
        assertEquals("Budget+review+%28moved%29", ScreensRig.row("calendarEntries", "ucalendarid", saved.get("ucalendarid").getAsString()).get("subject").getAsString());
    }
}
