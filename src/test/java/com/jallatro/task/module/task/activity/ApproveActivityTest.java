package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.task.model.ApproveInfo;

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

/** Job 25: a plan waiting for the staff member's approval is approved and moves to his history. */
@RunWith(RobolectricTestRunner.class)
public class ApproveActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void approvingAPlanMovesItToTheHistory() {
        ApproveActivity pending = TaskScreens.openMenu("RES_TASK_APPROVE");
        PullToRefreshListView list = pending.findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> titles(list).contains("Monthly lift inspection"));

        TaskScreens.tap(list.getRefreshableView(), titles(list).indexOf("Monthly lift inspection"));
        Intent opened = TaskScreens.started(pending);
        ApprovePlanActivity detail = SegiTestSupport.start(opened);
        TextView applicant = detail.findViewById(R.id.apply_name);
        SegiTestSupport.await(() -> applicant.getText().length() > 0);
        assertEquals("Alice Wang", applicant.getText().toString());

        // the opinion: pass, with a remark
        detail.findViewById(R.id.result).performClick();
        PopupWindow opinions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TaskScreens.tap((ListView) opinions.getContentView().findViewById(R.id.list), 0);
        ((EditText) detail.findViewById(R.id.desc)).setText("Fine by me");
        detail.findViewById(R.id.submit).performClick();
        SegiTestSupport.await(detail::isFinishing);

        TaskScreens.returnResult(pending, opened, detail);
        SegiTestSupport.await(() -> !titles(list).contains("Monthly lift inspection"));
        pending.findViewById(R.id.RButton).performClick();
        ApproveActivity history = TaskScreens.next(pending);
        PullToRefreshListView done = history.findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> titles(done).contains("Monthly lift inspection"));
        ApproveInfo approved = (ApproveInfo) TaskScreens.items(done).get(titles(done).indexOf("Monthly lift inspection"));
        assertEquals("ok", approved.applyStatus);
        assertEquals("Fine by me", approved.applyRemark);
        assertFalse(history.findViewById(R.id.RButton).isShown());
    }

    private static List<String> titles(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        for (Object item : TaskScreens.items(list)) {
            out.add(((ApproveInfo) item).planTitle);
        }
        return out;
    }
}
