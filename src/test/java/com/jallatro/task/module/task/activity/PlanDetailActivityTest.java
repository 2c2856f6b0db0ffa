package com.jallatro.task.module.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.thridparty.notice.jpush.NotificationInfo;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.fragment.PlanBasicFragment;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.PlanInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: a plan's push opens its detail, whose buttons follow the plan's state: starting, checking. */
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
        // the plan and the user's rights on it come in two answers, in either order
        SegiTestSupport.await(() -> loaded(basic));
        assertTrue(buttons(basic).contains("启动计划"));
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

    @Test
    public void theCheckerSendsAPlanBackWithANewDeadline() throws Exception {
        PlanBasicFragment basic = basic(openFromPush("PL4"));
        SegiTestSupport.await(() -> loaded(basic));
        button(basic, "核查计划").performClick();
        Intent opened = TaskScreens.started(basic.getActivity());
        CheckPlanTaskActivity check = SegiTestSupport.start(opened);
        // go on with it, by a later deadline
        check.findViewById(R.id.radio4).performClick();
        check.findViewById(R.id.handle).performClick();
        ((TextView) check.findViewById(R.id.dead_time)).setText("2031-01-15 18:00");
        ((EditText) check.findViewById(R.id.remark)).setText("Hedges not done yet");
        check.findViewById(R.id.submit).performClick();
        SegiTestSupport.await(check::isFinishing);

        PlanInfo plan = (PlanInfo) SegiTestSupport.call(TaskProcessor.getInstance(), TaskRequestSetting.PLAN_BASE_INFO,
                new JSONObject().put("planId", "PL4")).getResultData();
        assertEquals("2031-01-15 18:00", plan.expDate);
        // in progress again: the checker has nothing to check until it is completed
        PlanBasicFragment again = basic(openFromPush("PL4"));
        SegiTestSupport.await(() -> loaded(again));
        assertEquals("2031-01-15 18:00", ((TextView) again.getView().findViewById(R.id.end_time)).getText().toString());
        assertFalse(buttons(again).contains("核查计划"));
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

    /** Both answers are in: the plan's base info (its title) and the user's rights (the track, granted to all involved). */
    static boolean loaded(PlanBasicFragment basic) {
        View page = basic.getView();
        return ((TextView) page.findViewById(R.id.plan_name)).length() > 0
                && page.findViewById(R.id.tracktt).getVisibility() == View.VISIBLE;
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
