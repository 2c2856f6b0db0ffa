package com.jallatro.order.module.device.ui;

import android.widget.ListView;
import android.widget.TextView;

import com.framework.view.refresh.PullToRefreshScrollView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 20: the community's device reminders (abnormal inspections) are listed. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRemindActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void theRemindersAreListed() {
        DeviceRemindActivity remind = OrderScreens.openMenu("RES_DEVICE_REMIND");
        ListView list = remind.findViewById(R.id.list_view);
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertNotNull(OrderScreens.textContaining(list.getChildCount() > 0 ? list : remind.getWindow().getDecorView(), "Water pump 1"));
    }

    /** Job 20: once the server has no reminders left, a pull-down empties the list. */
    @Test
    public void aRefreshAfterTheRemindersAreGoneEmptiesTheList() throws Exception {
        DeviceRemindActivity remind = OrderScreens.openMenu("RES_DEVICE_REMIND");
        ListView list = remind.findViewById(R.id.list_view);
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // the reminder is dealt with elsewhere
        Object store = System.getProperties().get("standin.server.store");
        ((java.util.List<?>) store.getClass().getMethod("table", String.class).invoke(store, "deviceMessages")).clear();
        ((PullToRefreshScrollView) remind.findViewById(R.id.refresh_scrollview)).doPullRefreshing(true, 0);
        TextView title = remind.findViewById(R.id.title);
        SegiTestSupport.await(() -> "Device reminders (0)".equals(title.getText().toString()));
        assertEquals(0, list.getAdapter().getCount());
    }
}
