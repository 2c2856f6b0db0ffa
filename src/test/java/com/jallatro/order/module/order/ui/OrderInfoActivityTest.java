package com.jallatro.order.module.order.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.TrackAdapterNew;
import com.jallatro.order.module.order.fragment.PendingOrderChildFragment;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.OrderTrackInfoNew;
import com.jallatro.order.module.order.model.Track;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    private OrderInfoActivity open(String orderId) {
        PendingOrderChildFragment list = OrderScreens.pendingList();
        List<OrderInfoV2> orders = OrderScreens.pendingOrders(list);
        for (int i = 0; i < orders.size(); i++) {
            if (orderId.equals(orders.get(i).serviceOrderId)) {
                list.onItemClick(null, null, i);
            }
        }
        return OrderScreens.next(list.getActivity());
    }

    /** Job 3: an order opened from the pending list shows its caller, status and timeline. */
    @Test
    public void anOrderShowsItsInfoAndTimeline() {
        OrderInfoActivity info = open("1001");
        TextView status = info.findViewById(R.id.status);
        SegiTestSupport.await(() -> "To accept".equals(status.getText().toString()));
        assertTrue(((TextView) info.findViewById(R.id.order_creator_name)).getText().toString().startsWith("Li Lei"));
        assertEquals("Building 1 Unit 1 Room 101", ((TextView) info.findViewById(R.id.order_creator_addr)).getText().toString());
        LinearLayout timeline = info.findViewById(R.id.track_list);
        SegiTestSupport.await(() -> timeline.getChildCount() > 0);
    }

    /** Job 4: accepting an order moves it to handling, with the handling actions offered. */
    @Test
    public void acceptingAnOrderMovesItToHandling() {
        OrderInfoActivity info = open("1004");
        OrderScreens.click(info, "Accept");
        OrderScreens.clickInDialog(info.getString(R.string.order_immediate_deal));
        TextView status = info.findViewById(R.id.status);
        SegiTestSupport.await(() -> "Handling".equals(status.getText().toString()));
        OrderScreens.click(info, "Finish");
    }

    /** Job 3: a payment step whose charge came empty shows 0 to pay in the timeline. */
    @Test
    public void aPaymentStepWithoutAChargeShowsZeroToPay() throws Exception {
        OrderInfoActivity info = open("1001");
        Track step = new Track();
        step.trackGroupType = Track.TRACK_GROUP_TYPE_TRACK;
        step.trackType = "NODE_DS_PAID_NEW";
        step.trackTypeName = "To pay";
        step.trackInfoNew = OrderTrackInfoNew.fromJson(new JSONObject(
                "{\"trackCode\":\"NODE_DS_PAID_NEW\",\"trackName\":\"To pay\",\"trackStatus\":\"0\",\"charge\":\"\"}"));
        View row = new TrackAdapterNew(info, 1).convert(step, 0);
        assertNotNull(OrderScreens.textContaining(row, "应付金额：0元"));
    }
}
