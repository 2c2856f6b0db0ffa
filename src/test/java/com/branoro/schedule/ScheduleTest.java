package com.branoro.schedule;

import static com.branoro.features.FeaturesTestSupport.app;
import static com.branoro.features.FeaturesTestSupport.login;
import static com.branoro.features.FeaturesTestSupport.row;
import static com.branoro.features.FeaturesTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.common.sdk.util.URL;
import com.branoro.features.FeaturesTestApp;
import com.branoro.schedule.activity.ScheduleActivity;
import com.branoro.schedule.activity.ScheduleAddActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.activity.ShareUserListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The calendar against the stand-in: my month with the day's entries as the module opens it, an
 * entry's detail and its deletion, a new entry and a change to it, and sharing my calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeaturesTestApp.class)
public class ScheduleTest {
    private static final String CALENDAR = "https://calendar.example/calendar/h5/";

    private String token;

    @Before
    public void setUp() throws Exception {
        token = login("alice", "alice-pass-1").getAccessToken();
        URL.APP_PACKAGE_NAME = app().getPackageName();
    }

    /** An entry of mine today, added through the service as the form adds it. */
    private int addToday(String subject) throws Exception {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JsonObject answer = com.branoro.features.FeaturesTestSupport.post(CALENDAR + "addUserCalendar", token,
                "userid", "alice", "subject", subject, "description", "{\"detailsStr\":\"Agenda\"}", "location", "Room%20A",
                "starttime", format.format(start.getTime()), "endtime", format.format(end.getTime()),
                "isalldayevent", "0", "recurringrule", "", "reminder", "15", "instancetype", "0");
        return answer.getAsJsonObject("data").get("ucalendarid").getAsInt();
    }

    /** The calendar as the module tap opens it (the action ModuleUIHelper.openSchedule starts). */
    private ScheduleActivity openSchedule() {
        Intent intent = new Intent(URL.APP_PACKAGE_NAME + ".ScheduleActivity").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ScheduleActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    private static RecyclerView dayList(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** The day's row showing the subject, or null. */
    private static View dayRow(Activity activity, String subject) {
        RecyclerView list = dayList(activity);
        if (list.getAdapter() == null) {
            return null;
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_schedule_subject);
            if (subject.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void myMonthShowsTodaysEntries() throws Exception {
        addToday("Stand-up");
        ScheduleActivity activity = openSchedule();
        waitUntil(() -> dayRow(activity, "Stand-up") != null);
        // today is marked on the month
        com.branoro.schedule.widget.calendarexaple.CalendarDateView month = activity.findViewById(R.id.dateView);
        int today = month.getCurrentView().positionOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        waitUntil(() -> month.getCurrentView().getChildAt(today).findViewById(R.id.mark).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEntryOpensFromTheDayAndIsDeleted() throws Exception {
        int id = addToday("Dentist");
        ScheduleActivity activity = openSchedule();
        waitUntil(() -> dayRow(activity, "Dentist") != null);
        dayRow(activity, "Dentist").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleEditInfoActivity.class.getName(), open.getComponent().getClassName());

        ScheduleEditInfoActivity info = Robolectric.buildActivity(ScheduleEditInfoActivity.class, open).setup().get();
        waitUntil(() -> "Dentist".equals(((TextView) info.findViewById(R.id.doc_subject)).getText().toString()));
        assertEquals("Room A", ((TextView) info.findViewById(R.id.fd_place)).getText().toString());
        assertEquals("Agenda", ((TextView) info.findViewById(R.id.fd_details)).getText().toString());

        shadowOf(info).clickMenuItem(R.id.action_more);
        View delete = com.branoro.features.FeaturesTestSupport.popupView(R.id.cancle_meeting);
        delete.performClick();
        com.branoro.features.FeaturesTestSupport.pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        waitUntil(info::isFinishing);
        assertNull(row("calendarEntries", "ucalendarid", String.valueOf(id)));
    }

    @Test
    public void aNewEntryIsSavedAndChanged() throws Exception {
        ScheduleActivity calendar = openSchedule();
        shadowOf(calendar).clickMenuItem(R.id.action_add);
        com.branoro.features.FeaturesTestSupport.popupView(R.id.add_item).performClick();
        Intent add = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ScheduleAddActivity.class.getName(), add.getComponent().getClassName());

        ScheduleAddActivity form = Robolectric.buildActivity(ScheduleAddActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_subject)).setText("Budget review");
        ((EditText) form.findViewById(R.id.et_place)).setText("Hall 2");
        form.findViewById(R.id.btn_save).performClick();
        waitUntil(form::isFinishing);
        JsonObject saved = row("calendarEntries", "subject", "Budget+review");
        assertNotNull(saved);
        assertEquals("alice", saved.get("userid").getAsString());

        // the same form, opened on that entry, changes it
        com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item =
                new com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean();
        item.setUcalendarid(saved.get("ucalendarid").getAsInt());
        item.setUserid("alice");
        ScheduleAddActivity edit = Robolectric.buildActivity(ScheduleAddActivity.class,
                new Intent(app(), ScheduleAddActivity.class).putExtra("fdid", item)).setup().get();
        EditText subject = edit.findViewById(R.id.et_subject);
        waitUntil(() -> "Budget review".equals(subject.getText().toString()));
        assertEquals("Hall 2", ((EditText) edit.findViewById(R.id.et_place)).getText().toString());
        subject.setText("Budget review (moved)");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("Budget+review+%28moved%29", row("calendarEntries", "ucalendarid", saved.get("ucalendarid").getAsString()).get("subject").getAsString());
    }

    @Test
    public void iShareMyCalendarAndSeeWhoSharesWithMe() throws Exception {
        ShareUserListActivity mine = Robolectric.buildActivity(ShareUserListActivity.class,
                new Intent(app(), ShareUserListActivity.class).putExtra("type", ShareUserListActivity.TYPE_MY_SHARE)).setup().get();
        shadowOf(mine).clickMenuItem(R.id.action_add);
        Intent choose = shadowOf(mine).getNextStartedActivity();
        assertEquals(URL.APP_PACKAGE_NAME + ".ContactChooserActivity", choose.getAction());
        shadowOf(mine).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("uids", new String[]{"bob"}));
        RecyclerView shared = ((com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) mine.findViewById(R.id.refresh_layout)).getRefreshableView();
        waitUntil(() -> shared.getAdapter().getItemCount() == 1);
        assertNotNull(com.branoro.features.FeaturesTestSupport.row("calendarShares", "shareuserid", "bob"));
        shared.measure(0, 0);
        shared.layout(0, 0, 1000, 1000);
        shared.getChildAt(0).findViewById(R.id.item_share_delete).performClick();
        waitUntil(() -> shared.getAdapter().getItemCount() == 0);
        assertNull(com.branoro.features.FeaturesTestSupport.row("calendarShares", "shareuserid", "bob"));

        ShareUserListActivity others = Robolectric.buildActivity(ShareUserListActivity.class,
                new Intent(app(), ShareUserListActivity.class).putExtra("type", ShareUserListActivity.TYPE_SHARE_TO_ME)).setup().get();
        RecyclerView toMe = ((com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) others.findViewById(R.id.refresh_layout)).getRefreshableView();
        waitUntil(() -> toMe.getAdapter().getItemCount() == 1);
        toMe.measure(0, 0);
        toMe.layout(0, 0, 1000, 1000);
        toMe.getChildAt(0).performClick();
        Intent calendar = shadowOf(others).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("carol", calendar.getStringExtra("uid"));
        assertTrue(calendar.getStringExtra("userName").startsWith("Carol"));
    }
}
