package com.jallatro.order.module.apply.ui;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 24: the approvals menu leads to the requests waiting for the signed-in approver. */
@RunWith(RobolectricTestRunner.class)
public class ApplyHistoryActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void theApproverSeesTheRequestsWaitingForHim() {
        ApplyMainActivity menu = OrderScreens.openMenu("RES_APPLY");
        // the menu's first two entries are its top buttons: my requests, then those for me
        SegiTestSupport.await(() -> "For me to approve".equals(((android.widget.TextView) menu.findViewById(R.id.btn_send_tv)).getText().toString()));
        OrderScreens.tap(menu.findViewById(R.id.menu_right));
        ApplyHistoryActivity history = OrderScreens.next(menu);
        OrderInfo waiting = null;
        for (OrderInfo request : OrderScreens.requests(history, 0)) {
            if (request.orderId == 9001) {
                waiting = request;
            }
        }
        assertEquals("Expense claim", waiting.templateName);
        assertEquals("Alice Wang", waiting.userName);
        assertEquals("Waiting for approval", waiting.statusName);
    }
}
