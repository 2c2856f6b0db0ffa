package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.widget.EditText;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.fragment.PlanBasicFragment;
import com.jallatro.task.module.task.model.FeedbackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 30: a plan's feedback is read and added from the plan's detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void feedbackOnAPlanIsListedAndAdded() {
        PlanDetailActivity plan = PlanDetailActivityTest.openFromPush("PL2");
        PlanBasicFragment basic = PlanDetailActivityTest.basic(plan);
        // the plan's privileges allow feedback once they have arrived
        SegiTestSupport.await(() -> PlanDetailActivityTest.buttons(basic).size() > 0);
        plan.findViewById(R.id.RButton).performClick();
        FeedbackListActivity feedback = TaskScreens.next(plan);
        PullToRefreshListView list = feedback.findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> contents(list).contains("Paint colour confirmed with the owners"));
        assertEquals("Alice Wang", ((FeedbackInfo) TaskScreens.items(list).get(0)).fdPersonName);

        feedback.findViewById(R.id.RButton).performClick();
        Intent opened = TaskScreens.started(feedback);
        FeedbackSubmitActivity submit = SegiTestSupport.start(opened);
        ((EditText) submit.findViewById(R.id.remark)).setText("Ceiling lights ordered");
        submit.findViewById(R.id.RButton).performClick();
        SegiTestSupport.await(submit::isFinishing);
        TaskScreens.returnResult(feedback, opened, submit);

        SegiTestSupport.await(() -> contents(list).contains("Ceiling lights ordered"));
        FeedbackInfo newest = (FeedbackInfo) TaskScreens.items(list).get(0);
        assertEquals("Ceiling lights ordered", newest.fdContent);
        assertEquals("Dave Chen", newest.fdPersonName);
        assertEquals(2, contents(list).size());
    }

    private static List<String> contents(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        for (Object item : TaskScreens.items(list)) {
            out.add(((FeedbackInfo) item).fdContent);
        }
        return out;
    }
}
