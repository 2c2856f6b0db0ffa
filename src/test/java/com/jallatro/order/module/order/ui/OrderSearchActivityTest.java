package com.jallatro.order.module.order.ui;

import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    /** Job 9: the search lists the community's orders, whoever handles them. */
    @Test
    public void theSearchListsTheCommunitysOrders() {
        OrderSearchActivity search = OrderScreens.openMenu("RES_ORDER_SEARCH");
        List<String> ids = OrderScreens.listedOrders(search.findViewById(R.id.refresh_rv));
        assertTrue(ids.contains("1003"));
        assertTrue(ids.contains("1001"));
    }

    /** Job 11: the orders the staff member was notified about. */
    @Test
    public void theNotifiedOrdersAreListed() {
        NotifyOrderActivity notified = OrderScreens.openMenu("RES_ORDER_NOTIFY");
        List<String> ids = OrderScreens.listedOrders(notified.findViewById(R.id.refresh_rv));
        assertTrue(ids.contains("1001"));
    }
}
