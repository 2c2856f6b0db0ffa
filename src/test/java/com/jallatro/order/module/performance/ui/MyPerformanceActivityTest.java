package com.jallatro.order.module.performance.ui;

import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 33: this month's performance counts the orders the staff member worked on. */
@RunWith(RobolectricTestRunner.class)
public class MyPerformanceActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void thisMonthsWorkIsCounted() throws Exception {
        JSONObject accept = new JSONObject();
        accept.put("organId", "2001");
        accept.put("serviceOrderId", "1016");
        accept.put("userId", UserInfoPreferences.getInstance().getUserId());
        accept.put("trackId", "1016-2");
        accept.put("actionCode", "ACTION_HANDLE");
        assertEquals(0, SegiTestSupport.call(OrderProcessorV2.getInstance(), OrderRequestSetting.HANDLE_ORDER, accept.toString()).getResultCode());

        MyPerformanceActivity performance = OrderScreens.openMenu("RES_PERFORMANCE");
        TextView total = performance.findViewById(R.id.total_tv);
        SegiTestSupport.await(() -> total.getText().length() > 0);
        assertTrue(Integer.parseInt(total.getText().toString()) >= 1);
    }
}
