package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.TaskInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: a new task with a person in charge, a checker and a photo is issued and kept. */
@RunWith(RobolectricTestRunner.class)
public class IssueTaskActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void aNewTaskWithAPhotoIsIssued() throws Exception {
        IssueTaskActivity issue = TaskScreens.openMenu("RES_TASK_ISSUE");
        ((TextView) issue.findViewById(R.id.task_title)).setText("Clean the roof gutters");
        ((TextView) issue.findViewById(R.id.begin_time)).setText("2027-01-10 08:00");
        ((TextView) issue.findViewById(R.id.end_time)).setText("2027-01-12 18:00");
        pick(issue, R.id.charger, "Dave Chen");
        pick(issue, R.id.checker, "Alice Wang");

        // a photo from the album
        TaskScreens.attachPhoto(issue, issue.findViewById(R.id.file), "gutter.jpg");

        issue.findViewById(R.id.submit).performClick();
        SegiTestSupport.await(issue::isFinishing);

        JSONObject byName = new JSONObject().put("taskName", "roof gutters").put("pageNo", "1").put("pageLength", "15");
        @SuppressWarnings("unchecked")
        ArrayList<TaskInfo> found = (ArrayList<TaskInfo>) SegiTestSupport.call(TaskProcessor.getInstance(), TaskRequestSetting.SEARCH_TASK, byName).getResultData();
        assertEquals(1, found.size());
        TaskInfo task = (TaskInfo) SegiTestSupport.call(TaskProcessor.getInstance(), TaskRequestSetting.TASK_DETAIL,
                new JSONObject().put("taskId", found.get(0).taskId)).getResultData();
        assertEquals("Dave Chen", task.chargePersonName);
        assertEquals("Alice Wang", task.checkPersonName);
        assertEquals("2027-01-12 18:00", task.expDate);
        assertEquals(1, task.files.size());
        assertEquals("gutter.jpg", task.files.get(0).name);
        assertEquals(7, task.files.get(0).size);
    }

    @Test
    public void aCollaboratorHiddenBySearchIsTakenOffTheChosenList() {
        IssueTaskActivity issue = TaskScreens.openMenu("RES_TASK_ISSUE");
        issue.findViewById(R.id.collaborator).performClick();
        ContactsActivity contacts = SegiTestSupport.start(TaskScreens.started(issue));
        ExpandableListView list = contacts.findViewById(R.id.expandableListView);
        SegiTestSupport.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        tick(list, "Alice Wang");
        tick(list, "Dave Chen");
        ((TextView) contacts.findViewById(R.id.search_et)).setText("Dave");

        TextView count = contacts.findViewById(R.id.select_count);
        count.performClick();
        ListView chosen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.delete).performClick();
        assertEquals("已选择 1 人", count.getText().toString());
    }

    /** Ticks a person in the contacts screen's list. */
    private static void tick(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((ContactInfo) adapter.getChild(g, c)).name)) {
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), adapter.getChildId(g, c));
                    return;
                }
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /** Chooses a person for a role in the contacts screen the role's field opens. */
    private static void pick(IssueTaskActivity issue, int field, String name) {
        issue.findViewById(field).performClick();
        Intent opened = TaskScreens.started(issue);
        ContactsActivity contacts = SegiTestSupport.start(opened);
        ExpandableListView list = contacts.findViewById(R.id.expandableListView);
        SegiTestSupport.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((ContactInfo) adapter.getChild(g, c)).name)) {
                    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, adapter.getChildId(g, c));
                    TaskScreens.returnResult(issue, opened, contacts);
                    return;
                }
            }
        }
        throw new AssertionError("no contact " + name);
    }
}
