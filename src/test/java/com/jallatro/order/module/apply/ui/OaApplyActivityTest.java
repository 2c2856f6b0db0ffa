package com.jallatro.order.module.apply.ui;

import android.widget.EditText;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 25: a request sent from its form waits for approval among the sender's requests. */
@RunWith(RobolectricTestRunner.class)
public class OaApplyActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aBusinessTripRequestIsSent() {
        OaApplyActivity form = OrderScreens.openMenu("RES_OA_TRIP");
        List<EditText> fields = new ArrayList<>();
        SegiTestSupport.await(() -> {
            fields.clear();
            collect(form.findViewById(R.id.contain), fields);
            return fields.size() == 2;
        });
        fields.get(0).setText("Shanghai");
        fields.get(1).setText("Supplier audit");
        OrderScreens.tap(form.findViewById(R.id.submit));
        SegiTestSupport.await(form::isFinishing);

        ApplyHistoryActivity mine = OrderScreens.openMenu("RES_APPLY_HISTORY");
        OrderInfo sent = OrderScreens.requests(mine, 0).get(0);
        assertEquals("Business trip", sent.templateName);
        assertEquals("Shanghai", sent.remark);
        assertEquals("Waiting for approval", sent.statusName);
    }

    private static void collect(android.view.View root, List<EditText> fields) {
        if (root instanceof EditText) {
            fields.add((EditText) root);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                collect(((android.view.ViewGroup) root).getChildAt(i), fields);
            }
        }
    }
}
