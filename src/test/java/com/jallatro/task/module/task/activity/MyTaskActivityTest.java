package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.framework.view.refresh.PullToRefreshExpandableListView;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.fragment.MyTaskFragment;
import com.jallatro.task.module.task.fragment.MyTaskParentFragment;
import com.jallatro.task.module.task.fragment.QueryTaskFragment;
import com.jallatro.task.module.task.model.TaskGroup;
import com.jallatro.task.module.task.model.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: the staff member's tasks are listed by his part, grouped by day, and tasks are found by name. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void myTasksAreGroupedByDayAndTasksAreFoundByName() {
        MyTaskActivity mine = TaskScreens.openMenu("RES_TASK_MY_TASK");
        MyTaskParentFragment parent = TaskScreens.fragment(mine, R.id.content_fl);
        MyTaskFragment created = (MyTaskFragment) parent.getChildFragmentManager().getFragments().get(0);
        PullToRefreshExpandableListView list = created.getView().findViewById(R.id.refresh_listview);
        ExpandableListView groups = list.getRefreshableView();
        SegiTestSupport.await(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        List<String> names = new ArrayList<>();
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            TaskGroup group = (TaskGroup) groups.getExpandableListAdapter().getGroup(g);
            for (TaskInfo task : group.taskList) {
                names.add(group.key + " " + task.taskName);
            }
        }
        // the open tasks he created, newest day first; the ones he is only in charge of are elsewhere
        assertTrue(names.toString(), names.indexOf("2026-12-08 Paint railings") >= 0);
        assertTrue(names.toString(), names.indexOf("2026-12-08 Paint railings") < names.indexOf("2026-12-02 Fix gate lock"));
        assertTrue(names.toString(), !names.toString().contains("Replace corridor lights"));

        SearchMineActivity search = TaskScreens.openMenu("RES_TASK_SEARCH_TASK");
        QueryTaskFragment query = TaskScreens.fragment(search, R.id.contain);
        PullToRefreshListView found = query.getView().findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> !TaskScreens.items(found).isEmpty());
        EditText keyword = search.findViewById(R.id.search_et);
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("corridor");
        search.findViewById(R.id.search_btn).performClick();
        SegiTestSupport.await(() -> TaskScreens.items(found).size() == 1);
        TaskInfo task = (TaskInfo) TaskScreens.items(found).get(0);
        assertEquals("Replace corridor lights", task.taskName);
        assertEquals("Dave Chen", task.chargePersonName);

        TaskScreens.tap(found.getRefreshableView(), 0);
        Intent detail = TaskScreens.started(query.getActivity());
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void turningThePhoneKeepsOneTaskList() {
        MyTaskActivity mine = TaskScreens.openMenu("RES_TASK_MY_TASK");
        ActivityController<MyTaskActivity> turned = Robolectric.buildActivity(MyTaskActivity.class, mine.getIntent()).setup().recreate();
        TaskScreens.idle();
        int lists = 0;
        for (Fragment f : turned.get().getSupportFragmentManager().getFragments()) {
            lists += f.getId() == R.id.content_fl ? 1 : 0;
        }
        assertEquals(1, lists);
    }
}
