package com.jallatro.order.module.device.ui;

import android.widget.ListView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
