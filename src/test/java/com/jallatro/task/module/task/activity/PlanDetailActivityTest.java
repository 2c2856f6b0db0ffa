package com.jallatro.task.module.task.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.thridparty.notice.jpush.NotificationInfo;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.fragment.PlanBasicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: a plan's push opens its detail, whose buttons follow the plan's state; starting runs it. */
@RunWith(RobolectricTestRunner.class)
public class PlanDetailActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void startingAPlanFromItsPushPutsItInProgress() {
        PlanDetailActivity detail = openFromPush("PL1");
        PlanBasicFragment basic = basic(detail);
        SegiTestSupport.await(() -> buttons(basic).contains("启动计划"));
        assertEquals("Spring fire drill", ((TextView) basic.getView().findViewById(R.id.plan_name)).getText().toString());
        // not started: its creator and person in charge may start or cancel it, not complete it
        assertEquals(2, buttons(basic).size());

        button(basic, "启动计划").performClick();
        TaskScreens.confirmDialog(R.id.alert_rbtn);
        SegiTestSupport.await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // in progress now: the one in charge may complete it
        PlanBasicFragment again = basic(openFromPush("PL1"));
        SegiTestSupport.await(() -> buttons(again).contains(again.getString(R.string.task_complete_plan)));
        assertTrue(buttons(again).contains("取消计划"));
        assertTrue(!buttons(again).contains("启动计划"));
    }

    static PlanDetailActivity openFromPush(String planId) {
        NotificationInfo push = new NotificationInfo();
        push.type = "600100";
        push.serviceId = planId;
        NavigateUtil.navigationForNotify(RuntimeEnvironment.getApplication(), push);
        return TaskScreens.next(null);
    }

    static PlanBasicFragment basic(PlanDetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlanBasicFragment) {
                return (PlanBasicFragment) f;
            }
        }
        throw new AssertionError("no basic page");
    }

    static List<String> buttons(PlanBasicFragment basic) {
        LinearLayout row = basic.getView().findViewById(R.id.btn_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            out.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return out;
    }

    static View button(PlanBasicFragment basic, String text) {
        LinearLayout row = basic.getView().findViewById(R.id.btn_layout);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }
}
