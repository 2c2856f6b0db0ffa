package com.jallatro.order.module.warehouse.ui;

import android.widget.EditText;
import android.widget.ListView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.OrderInfo;
import com.jallatro.order.module.apply.ui.ApplyHistoryActivity;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 30: held materials given back to the store wait for approval among the return requests. */
@RunWith(RobolectricTestRunner.class)
public class RepertoryRefundActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void heldMaterialsAreReturned() {
        RepertoryRefundActivity refund = OrderScreens.openMenu("RES_REFUND_NORMAL");
        ListView held = refund.findViewById(R.id.list_view);
        int fuses = OrderScreens.position(held, item -> ((MaterielInfo) item).goodsName, "Fuse");
        OrderScreens.tap(OrderScreens.row(held, fuses).findViewById(R.id.add_iv));
        OrderScreens.tap(refund.findViewById(R.id.submit_tv));
        android.view.View confirm = OrderScreens.popup();
        OrderScreens.scrollToEnd(confirm.findViewById(R.id.recycler_view));
        ((EditText) confirm.findViewById(R.id.reason)).setText("Left over from the lift job");
        OrderScreens.tap(confirm.findViewById(R.id.confirm_tv));
        SegiTestSupport.await(refund::isFinishing);

        RepertoryRefundActivity again = OrderScreens.openMenu("RES_REFUND_NORMAL");
        OrderScreens.tap(again.findViewById(R.id.RButton));
        ApplyHistoryActivity returns = OrderScreens.next(again);
        OrderInfo sent = OrderScreens.requests(returns, 0).get(0);
        assertEquals("Material return", sent.templateName);
        assertEquals("Fuse x 1", sent.remark);
        assertEquals("Waiting for approval", sent.statusName);
    }
}
