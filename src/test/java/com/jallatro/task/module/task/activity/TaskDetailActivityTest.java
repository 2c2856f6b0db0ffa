package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.thridparty.notice.jpush.NotificationInfo;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.model.TrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 27: a task's push opens its detail; the one in charge completes it and it waits for the check. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void completingATaskFromItsPushSendsItToTheCheck() {
        NotificationInfo push = new NotificationInfo();
        push.type = "600200";
        push.serviceId = "TK1";
        NavigateUtil.navigationForNotify(RuntimeEnvironment.getApplication(), push);
        TaskDetailActivity detail = TaskScreens.next(null);
        // the task and the user's rights on it come in two answers, in either order
        SegiTestSupport.await(() -> buttons(detail).contains("完成任务") && text(detail, R.id.task_title).length() > 0);
        assertEquals("Replace corridor lights", text(detail, R.id.task_title));
        assertEquals("Dave Chen", text(detail, R.id.charger));
        assertEquals("2个任务事项, 1个已完成", text(detail, R.id.task_child));

        TextView complete = button(detail, "完成任务");
        complete.performClick();
        Intent opened = TaskScreens.started(detail);
        FeedbackSubmitActivity submit = SegiTestSupport.start(opened);
        ((EditText) submit.findViewById(R.id.remark)).setText("All lights replaced");
        submit.findViewById(R.id.RButton).performClick();
        SegiTestSupport.await(submit::isFinishing);
        TaskScreens.returnResult(detail, opened, submit);

        // waiting for the check now: nothing left for the one in charge but the quick report
        SegiTestSupport.await(() -> !buttons(detail).contains("完成任务") && tracks(detail).contains("Complete"));
        assertEquals(1, buttons(detail).size());
        assertFalse(detail.findViewById(R.id.EButton).isShown());
        assertTrue(tracks(detail).indexOf("Complete") < tracks(detail).indexOf("Create"));
    }

    @Test
    public void aTaskPushWithoutATaskOnlyTellsSo() {
        NotificationInfo push = new NotificationInfo();
        push.type = "600200";
        NavigateUtil.navigationForNotify(RuntimeEnvironment.getApplication(), push);
        TaskDetailActivity detail = TaskScreens.next(null);
        assertEquals("暂时不能查看此任务详情", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    private static String text(TaskDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static List<String> buttons(TaskDetailActivity detail) {
        LinearLayout row = detail.findViewById(R.id.btn_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            out.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static TextView button(TaskDetailActivity detail, String text) {
        LinearLayout row = detail.findViewById(R.id.btn_layout);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                return (TextView) row.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    private static List<String> tracks(TaskDetailActivity detail) {
        List<String> out = new ArrayList<>();
        for (Object t : TaskScreens.items((ListView) detail.findViewById(R.id.track))) {
            out.add(((TrackInfo) t).opName);
        }
        return out;
    }
}
