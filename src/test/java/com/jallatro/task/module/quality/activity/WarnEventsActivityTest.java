package com.jallatro.task.module.quality.activity;

import android.widget.TextView;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.thridparty.notice.jpush.NotificationInfo;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.task.R;
import com.jallatro.task.TaskScreens;
import com.jallatro.task.module.quality.model.WarnEventInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 34: the warning events of the staff member's project are listed and opened, also from a push. */
@RunWith(RobolectricTestRunner.class)
public class WarnEventsActivityTest {

    @Before
    public void signIn() {
        TaskScreens.signIn();
    }

    @Test
    public void warningsOfTheProjectAreListedAndOpened() {
        WarnEventsActivity events = TaskScreens.openMenu("RES_TASK_WARN");
        PullToRefreshListView list = events.findViewById(R.id.refresh_listview);
        SegiTestSupport.await(() -> !TaskScreens.items(list).isEmpty());
        // only the project he works in now
        assertEquals(1, TaskScreens.items(list).size());
        assertEquals("4 tasks are overdue in North Garden", ((WarnEventInfo) TaskScreens.items(list).get(0)).warningThing);

        TaskScreens.tap(list.getRefreshableView(), 0);
        WarnDetailActivity detail = TaskScreens.next(events);
        SegiTestSupport.await(() -> text(detail, R.id.goal).length() > 0);
        assertEquals("Too many overdue tasks", text(detail, R.id.goal));
        assertEquals("North Garden", text(detail, R.id.pro));
        assertEquals("more than", text(detail, R.id.condition));

        // a warning push of his other project opens its detail
        NotificationInfo push = new NotificationInfo();
        push.type = "600400";
        push.serviceId = "WR2";
        NavigateUtil.navigationForNotify(RuntimeEnvironment.getApplication(), push);
        WarnDetailActivity pushed = TaskScreens.next(null);
        SegiTestSupport.await(() -> text(pushed, R.id.index_code).length() > 0);
        assertEquals("The lift inspection in East Court is 3 days late", text(pushed, R.id.index_code));
        assertEquals("Inspection", text(pushed, R.id.classific));
    }

    private static String text(WarnDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
