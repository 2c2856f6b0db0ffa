package com.jallatro.order.module.order.ui;

import android.widget.EditText;
import android.widget.ListView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: cancelling an order, transferring one to the real-estate side, switching its type. */
@RunWith(RobolectricTestRunner.class)
public class OrderUndoActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aCancelledOrderLeavesThePendingList() {
        OrderInfoActivity info = OrderScreens.openOrder("1009");
        OrderScreens.click(info, "Cancel order");
        OrderUndoActivity undo = OrderScreens.next(info);
        OrderScreens.find(undo.findViewById(R.id.undo_suggestion_ifv), EditText.class).setText("The owner fixed it");
        OrderScreens.tap(undo.findViewById(R.id.submit_btn));
        OrderScreens.returnResult(undo, info);
        SegiTestSupport.await(info::isFinishing);

        assertFalse(OrderScreens.pendingIds().contains("1009"));
    }

    @Test
    public void aTransferredOrderLeavesThePendingList() {
        OrderInfoActivity info = OrderScreens.openOrder("1010");
        SegiTestSupport.await(() -> info.findViewById(R.id.RButton).isShown());
        OrderScreens.tap(info.findViewById(R.id.RButton));
        OrderScreens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.transfer_order_tv));
        OrderScreens.clickInDialog(info.getString(R.string.ok));
        TransferOrderActivity transfer = OrderScreens.next(info);
        ((EditText) transfer.findViewById(R.id.content_et)).setText("A lease matter");
        OrderScreens.tap(transfer.findViewById(R.id.submit_btn));
        OrderScreens.returnResult(transfer, info);
        SegiTestSupport.await(info::isFinishing);

        assertFalse(OrderScreens.pendingIds().contains("1010"));
    }

    @Test
    public void theBusinessTypeIsSwitchedInTheHandlingForm() {
        OrderInfoActivity info = OrderScreens.openOrder("1002");
        OrderScreens.click(info, "Finish");
        HandleOrderActivity handle = OrderScreens.next(info);
        OrderScreens.click(handle, "Power");
        SwitchBusiTypeActivity types = OrderScreens.next(handle);
        ListView list = types.findViewById(R.id.list);
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        OrderScreens.returnResult(types, handle);
        SegiTestSupport.await(() -> OrderScreens.text(handle.findViewById(R.id.contain), "Water and drains") != null);
        assertNotNull(OrderScreens.text(handle.findViewById(R.id.contain), "Water and drains"));
    }
}
