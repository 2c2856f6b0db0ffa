package com.jallatro.order.module.order.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/** Job 5: a note and an urging added to an order show in its timeline; an order is urged once. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    private void addRecord(OrderInfoActivity info, int button, String text) {
        OrderScreens.tap(info.findViewById(button));
        AddRecordActivity record = OrderScreens.next(info);
        ((EditText) record.findViewById(R.id.record_et)).setText(text);
        OrderScreens.tap(record.findViewById(R.id.RButton));
        OrderScreens.returnResult(record, info);
    }

    @Test
    public void aNoteAndAnUrgingAreAddedToTheTimeline() {
        OrderInfoActivity info = OrderScreens.openOrder("1008");
        LinearLayout timeline = info.findViewById(R.id.track_list);
        SegiTestSupport.await(() -> timeline.getChildCount() > 0);

        addRecord(info, R.id.add_record, "Ordered a new tube");
        SegiTestSupport.await(() -> OrderScreens.textContaining(timeline, "Ordered a new tube") != null);
        addRecord(info, R.id.add_urgent, "The owner is waiting");
        SegiTestSupport.await(() -> OrderScreens.textContaining(timeline, "The owner is waiting") != null);
        assertEquals(View.GONE, info.findViewById(R.id.add_urgent).getVisibility());
        assertNotNull(OrderScreens.textContaining(timeline, "Ordered a new tube"));
    }
}
