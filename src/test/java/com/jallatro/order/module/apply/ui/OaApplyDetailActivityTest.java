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

/** Job 26: the approver claims a waiting request, approves it, and finds it among those he handled. */
@RunWith(RobolectricTestRunner.class)
public class OaApplyDetailActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aClaimedRequestIsApproved() {
        ApplyHistoryActivity history = OrderScreens.openMenu("RES_APPLY_RECEIVE");
        // Alice's claim for printer toner (request 9002), waiting for Dave
        java.util.List<OrderInfo> waiting = OrderScreens.requests(history, 0);
        int position = 0;
        while (waiting.get(position).orderId != 9002) {
            position++;
        }
        android.support.v4.app.Fragment list = history.getSupportFragmentManager().findFragmentById(R.id.content_fl)
                .getChildFragmentManager().getFragments().get(0);
        ((android.widget.AdapterView.OnItemClickListener) list).onItemClick(null, null, position, 0);
        OaApplyDetailActivity detail = OrderScreens.next(history);
        android.widget.Button submit = detail.findViewById(R.id.submit);
        SegiTestSupport.await(() -> detail.getString(R.string.oa_claim_task).equals(submit.getText().toString()));
        // claimed once the request is on screen, as its loading dialog lets a user: an earlier
        // load answered after the claim's would show the unclaimed form again
        SegiTestSupport.await(() -> OrderScreens.textContaining(detail.findViewById(R.id.contain), "Printer toner") != null);
        OrderScreens.tap(submit);
        // claimed: the form now asks for the decision, approve being the default
        SegiTestSupport.await(() -> OrderScreens.text(detail.findViewById(R.id.contain), "Approve") != null
                && submit.getVisibility() == android.view.View.VISIBLE);
        OrderScreens.tap(submit);
        SegiTestSupport.await(detail::isFinishing);

        ApplyHistoryActivity again = OrderScreens.openMenu("RES_APPLY_RECEIVE");
        OrderInfo handled = OrderScreens.requests(again, 1).get(0);
        assertEquals(9002, handled.orderId);
        assertEquals("Approved", handled.statusName);
    }
}
