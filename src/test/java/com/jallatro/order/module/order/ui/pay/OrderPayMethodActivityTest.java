package com.jallatro.order.module.order.ui.pay;

import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.ui.OrderInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** Job 12: an order's charges are shown and paid in cash, and the order moves on. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayMethodActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void theChargesArePaidInCash() {
        OrderInfoActivity info = OrderScreens.openOrder("1011");
        OrderScreens.click(info, "Take payment");
        OrderPayMethodActivity pay = OrderScreens.next(info);
        TextView total = pay.findViewById(R.id.total_price_tv);
        SegiTestSupport.await(() -> total.getText().toString().startsWith("30"));
        SegiTestSupport.await(() -> pay.findViewById(R.id.submit_btn).isShown());
        OrderScreens.tap(pay.findViewById(R.id.submit_btn));
        OrderCashPayActivity cash = OrderScreens.next(pay);
        OrderScreens.tap(cash.findViewById(R.id.submit_btn));
        OrderScreens.returnResult(cash, pay);
        OrderScreens.next(pay);

        assertFalse(OrderScreens.pendingIds().contains("1011"));
    }
}
