package com.jallatro.order.module.order.ui;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.fragment.PendingOrderChildFragment;
import com.jallatro.order.module.order.provider.OrderBackLogDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderBaseInfoDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderTrackInfoDbAdapterV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** Job 2: chosen pending orders are downloaded for offline work and marked as kept. */
@RunWith(RobolectricTestRunner.class)
public class BatchSynActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void chosenOrdersAreKeptForOfflineWork() {
        PendingOrderChildFragment list = OrderScreens.pendingList();
        int chosen = OrderScreens.inDealTab(list, "1002");
        list.onItemLongClick(null, null, chosen);
        OrderScreens.tap(list.getView().findViewById(R.id.submitSynchronize));
        BatchSynActivity sync = OrderScreens.next(list.getActivity());
        // offline work waiting to go up is sent first
        UploadDataActivity upload = OrderScreens.next(sync);
        OrderScreens.returnResult(upload, sync);
        SegiTestSupport.await(sync::isFinishing);

        assertNotNull(OrderBaseInfoDbAdapterV2.getInstance().queryOne("1002"));
        assertNotNull(OrderTrackInfoDbAdapterV2.getInstance().queryOne("1002"));
        SegiTestSupport.await(() -> OrderBackLogDbAdapterV2.getInstance().queryOne("1002").hasCache);
    }
}
