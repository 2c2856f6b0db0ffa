package com.branoro.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.MainActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.fragment.ScreensRig;
import com.branoro.schedule.activity.ScheduleActivity;
import com.google.gson.JsonObject;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.fragment.WorkplaceFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The calendar against the stand-in, as alice's workplace opens it after her login: my month with
 * the day's entries. (The other jobs' tests, in this package, start from here: one login each.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ScheduleTest {
    private static final String CALENDAR = "https://calendar.example/calendar/h5/";

    @BeforeClass
    public static void startServers() throws Exception {
        ScreensRig.startServers();
    }

    /** Alice logs in with the calendar among her workplace's apps. */
    static MainActivity login() throws Exception {
        DcRig.setFavourites("alice", ModuleUIHelper.MODULE_SCHEDULE);
        return ScreensRig.loginAndOpenMain();
    }

    /** An entry of mine today, added through the service as the form adds it. */
    static int addToday(String subject) throws Exception {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JsonObject answer = ScreensRig.post(CALENDAR + "addUserCalendar", ConnectApplication.getInstance().getAccessToken(),
                "userid", "alice", "subject", subject, "description", "{\"detailsStr\":\"Agenda\"}", "location", "Room%20A",
                "starttime", format.format(start.getTime()), "endtime", format.format(end.getTime()),
                "isalldayevent", "0", "recurringrule", "", "reminder", "15", "instancetype", "0");
        return answer.getAsJsonObject("data").get("ucalendarid").getAsInt();
    }

    /** The calendar as a tap on its app in the workplace opens it (ModuleUIHelper.openSchedule). */
    static ScheduleActivity openSchedule(MainActivity home) throws Exception {
        WorkplaceFragment workplace = DcRig.tab(home, WorkplaceFragment.class);
        RecyclerView apps = workplace.getView().findViewById(com.solrorix.dc.R.id.recycle_view);
        DcRig.await("the calendar's app", () -> DcRig.rows(apps, com.solrorix.dc.R.id.name_tv).contains("Schedule"));
        DcRig.tap(apps, com.solrorix.dc.R.id.name_tv, "Schedule");
        Intent intent = ScreensRig.await("the calendar", () -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            while (next != null && !(URL.APP_PACKAGE_NAME + ".ScheduleActivity").equals(next.getAction())) {
                next = shadowOf(home).getNextStartedActivity();
            }
            return next;
        });
        assertEquals(ScheduleActivity.class.getName(), home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    private static RecyclerView dayList(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** The day's row showing the subject, or null. */
    static View dayRow(Activity activity, String subject) {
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
        MainActivity home = login();
        addToday("Stand-up");
        ScheduleActivity activity = openSchedule(home);
        ScreensRig.await("today's entry", () -> dayRow(activity, "Stand-up") != null);
        // today is marked on the month
        com.branoro.schedule.widget.calendarexaple.CalendarDateView month = activity.findViewById(R.id.dateView);
        int today = month.getCurrentView().positionOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        ScreensRig.await("today's mark", () -> month.getCurrentView().getChildAt(today).findViewById(R.id.mark).getVisibility() == View.VISIBLE);
    }
}
