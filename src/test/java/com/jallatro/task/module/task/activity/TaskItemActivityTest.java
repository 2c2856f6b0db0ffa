package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.model.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 29: the items of a task are added and completed from its detail. */
@RunWith(RobolectricTestRunner.class)
public class TaskItemActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void anItemIsAddedAndAnotherCompleted() {
        ARouter.getInstance().build("/task/task/activity/task_detail").withString("extra_data1", "TK6")
                .navigation(RuntimeEnvironment.getApplication());
        TaskDetailActivity detail = TaskScreens.next(null);
        SegiTestSupport.await(() -> detail.findViewById(R.id.tracktt).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.task_title)).length() > 0);
        detail.findViewById(R.id.task_item).performClick();
        Intent opened = TaskScreens.started(detail);
        ActivityController<TaskItemActivity> controller = Robolectric.buildActivity(TaskItemActivity.class, opened).setup();
        TaskItemActivity items = controller.get();
        ListView proceeding = items.findViewById(R.id.listview);
        SegiTestSupport.await(() -> names(proceeding).size() == 2);

        // a new item, then back to the list
        items.findViewById(R.id.add_item).performClick();
        TaskItemEditActivity add = TaskScreens.next(items);
        ((EditText) add.findViewById(R.id.task_item)).setText("Top coat");
        add.findViewById(R.id.save).performClick();
        SegiTestSupport.await(add::isFinishing);
        controller.pause().stop().restart().start().resume();
        SegiTestSupport.await(() -> names(proceeding).contains("Top coat"));

        // the first item is done, with a note
        int sanding = names(proceeding).indexOf("Sand the rust off");
        proceeding.getAdapter().getView(sanding, null, proceeding).findViewById(R.id.checked).performClick();
        Intent done = TaskScreens.started(items);
        FeedbackSubmitActivity note = SegiTestSupport.start(done);
        ((EditText) note.findViewById(R.id.remark)).setText("Rust removed on all floors");
        note.findViewById(R.id.RButton).performClick();
        SegiTestSupport.await(note::isFinishing);
        TaskScreens.returnResult(items, done, note);
        ListView completed = items.findViewById(R.id.listview2);
        SegiTestSupport.await(() -> names(completed).contains("Sand the rust off"));
        assertEquals(2, names(proceeding).size());
        assertEquals("Dave Chen", ((TaskInfo) TaskScreens.items(completed).get(0)).chargePersonName);
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (Object item : TaskScreens.items(list)) {
            out.add(((TaskInfo) item).taskName);
        }
        return out;
    }
}
