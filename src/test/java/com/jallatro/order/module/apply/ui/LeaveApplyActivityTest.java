package com.jallatro.order.module.apply.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.LeaveTypeInfo;
import com.jallatro.order.module.apply.model.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 25: a leave request from the leave screen, its days counted by the server, waits for approval. */
@RunWith(RobolectricTestRunner.class)
public class LeaveApplyActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    /** Taps the time field and picks the time (year, month, day, hour, minute) on its wheels. */
    private static void pick(TextView field, int... time) {
        Dialog before = ShadowDialog.getLatestDialog();
        OrderScreens.tap(field);
        SegiTestSupport.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        android.view.ViewGroup wheels = (android.view.ViewGroup) OrderScreens.find(picker.getWindow().getDecorView(), NumberPicker.class).getParent();
        for (int i = 0; i < time.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(time[i]);
        }
        OrderScreens.tap(picker.findViewById(R.id.RButton));
    }

    @Test
    public void aLeaveRequestIsSent() {
        LeaveApplyActivity form = OrderScreens.next(OrderScreens.openMenu("RES_OA_LEAVE"));
        OrderScreens.tap(form.findViewById(R.id.type_tv));
        LeaveTypeActivity types = OrderScreens.next(form);
        RecyclerView list = types.findViewById(R.id.recycler_view);
        List<LeaveTypeInfo> offered = OrderScreens.items(list);
        assertEquals("Annual leave", offered.get(0).vacationTypeName);
        OrderScreens.tapItem(list, 0);
        OrderScreens.returnResult(types, form);

        pick(form.findViewById(R.id.start_time_tv), 2026, 12, 21, 9, 0);
        pick(form.findViewById(R.id.end_time_tv), 2026, 12, 22, 18, 0);
        TextView days = form.findViewById(R.id.duration_tv);
        SegiTestSupport.await(() -> "2".equals(days.getText().toString()));
        ((EditText) form.findViewById(R.id.reason_et)).setText("Family visit");
        OrderScreens.tap(form.findViewById(R.id.submit_btn));
        SegiTestSupport.await(form::isFinishing);

        ApplyHistoryActivity mine = OrderScreens.openMenu("RES_APPLY_HISTORY");
        OrderInfo sent = OrderScreens.requests(mine, 0).get(0);
        assertEquals("Leave", sent.templateName);
        assertEquals("Annual leave", sent.remark);
        assertEquals("Waiting for approval", sent.statusName);
    }
}
