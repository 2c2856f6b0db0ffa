package com.jallatro.task.module.task.activity;

import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 22: the task menu shows the task entries the server gave the staff member and opens them. */
@RunWith(RobolectricTestRunner.class)
public class TaskMenuActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void menuShowsTheTaskEntriesAndOpensThem() {
        TaskMenuActivity menu = TaskScreens.openMenu("RES_TASK");
        com.jallatro.base.SegiTestSupport.await(() -> !menu.mMenusData.isEmpty());

        // the first two entries are the buttons on top, the rest fill the grid
        List<String> grid = new ArrayList<>();
        for (MenuInfo item : menu.mMenusData) {
            grid.add(item.name);
        }
        assertEquals("New task", grid.get(0));
        assertEquals("Warning events", grid.get(5));
        assertEquals(6, grid.size());

        menu.findViewById(R.id.menu_left).performClick();
        assertEquals(MyPlanActivity.class.getName(), TaskScreens.started(menu).getComponent().getClassName());
        menu.onItemClick(null, null, 0);
        assertEquals(IssueTaskActivity.class.getName(), TaskScreens.started(menu).getComponent().getClassName());
    }
}
