package com.jallatro.order.module.order.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.fragment.PendingOrderChildFragment;
import com.jallatro.order.module.order.model.OrderInfoV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
        PendingOrderChildFragment list = OrderScreens.pendingList();
        OrderScreens.tap(list.getView().findViewById(R.id.btn_dcl));
        SegiTestSupport.await(() -> OrderScreens.pendingOrders(list).get(0).resultCode.equals("NODE_DS_DEAL"));
        List<OrderInfoV2> orders = OrderScreens.pendingOrders(list);
        for (int i = 0; i < orders.size(); i++) {
            if ("1005".equals(orders.get(i).serviceOrderId)) {
                list.onItemClick(null, null, i);
            }
        }
        OrderInfoActivity info = OrderScreens.next(list.getActivity());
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
        SegiTestSupport.await(() -> !OrderScreens.items(handled).isEmpty());
        boolean found = false;
        for (Object o : OrderScreens.items(handled)) {
            found |= "1005".equals(((OrderInfoV2) o).serviceOrderId);
        }
        assertTrue(found);
    }
}
