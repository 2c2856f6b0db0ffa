package com.jallatro.order.module.order.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Job 10: an order finished through its handling form is in "orders I handled". */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aFinishedOrderIsListedAsHandled() {
        OrderInfoActivity info = OrderScreens.openOrder("1005");
        OrderScreens.click(info, "Finish");
        HandleOrderActivity handle = OrderScreens.next(info);
        SegiTestSupport.await(() -> OrderScreens.find(handle.findViewById(R.id.contain), EditText.class) != null);
        OrderScreens.find(handle.findViewById(R.id.contain), EditText.class).setText("Replaced the socket");
        OrderScreens.tap(handle.findViewById(R.id.submit));
        UploadDataActivity upload = OrderScreens.next(handle);
        OrderScreens.returnResult(upload, handle);
        OrderScreens.returnResult(handle, info);

        OrderHistoryActivity history = OrderScreens.openMenu("RES_ORDER_HISTORY");
        RecyclerView handled = history.findViewById(R.id.rv);
        assertTrue(OrderScreens.listedOrders(handled).contains("1005"));
    }
}
