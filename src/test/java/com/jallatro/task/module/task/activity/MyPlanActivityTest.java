package com.jallatro.task.module.task.activity;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.fragment.PlanListFragment;
import com.jallatro.task.module.task.model.PlanInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the plans a staff member takes part in are listed by part, and plans are found by title. */
@RunWith(RobolectricTestRunner.class)
public class MyPlanActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void myPlansAreListedByPartAndFoundByTitle() {
        MyPlanActivity plans = TaskScreens.openMenu("RES_TASK_MY_PLAN");
        PlanListFragment created = null;
        for (Fragment f : plans.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("extra_data1") == 101) {
                created = (PlanListFragment) f;
            }
        }
        PullToRefreshListView list = created.getView().findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> !TaskScreens.items(list).isEmpty());
        // the plans he created; the one he only approves is not among them
        assertTrue(titles(list).contains("Winter heating review"));
        assertTrue(titles(list).contains("Spring fire drill"));
        assertFalse(titles(list).contains("Monthly lift inspection"));

        // the search screen lists every plan he may see until a title is searched
        SeachMinePlanActivity search = TaskScreens.openMenu("RES_TASK_SEARCH_PLAN");
        PlanListFragment found = TaskScreens.fragment(search, R.id.contain);
        PullToRefreshListView results = found.getView().findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> titles(results).size() > 1);
        EditText keyword = search.findViewById(R.id.search_et);
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("Lobby");
        search.findViewById(R.id.search_btn).performClick();
        SegiTestSupport.await(() -> titles(results).size() == 1);
        assertEquals("Lobby renovation", titles(results).get(0));
        assertEquals("Dave Chen", ((PlanInfo) TaskScreens.items(results).get(0)).chargePersonName);
    }

    private static List<String> titles(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        for (Object plan : TaskScreens.items(list)) {
            out.add(((PlanInfo) plan).planTitle);
        }
        return out;
    }
}
