package com.jallatro.order.module.order.ui;

import com.framework.lib.net.OkHttpProxy;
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

import static org.junit.Assert.assertFalse;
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

    /** An error the server answers to one of the fetches leaves the order not kept. */
    @Test
    public void aFetchTheServerRefusesKeepsNothing() throws Exception {
        PendingOrderChildFragment list = OrderScreens.pendingList();
        list.onItemLongClick(null, null, OrderScreens.inDealTab(list, "1002"));
        OrderScreens.tap(list.getView().findViewById(R.id.submitSynchronize));
        BatchSynActivity sync = OrderScreens.next(list.getActivity());
        UploadDataActivity upload = OrderScreens.next(sync);
        okhttp3.OkHttpClient.Builder normal = OkHttpProxy.getInstance().getNewBuilder();
        OkHttpProxy.buildNewClient(OkHttpProxy.getInstance().getNewBuilder().addInterceptor(chain ->
                !chain.request().url().encodedPath().endsWith("batchGetTrackList.json") ? chain.proceed(chain.request())
                        : new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK")
                        .body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"), "{\"code\":\"500\",\"message\":\"busy\"}")).build()));
        try {
            OrderScreens.returnResult(upload, sync);
            SegiTestSupport.await(sync::isFinishing);
            Thread.sleep(500); // the kept mark is written on a background thread
        } finally {
            OkHttpProxy.buildNewClient(normal);
        }
        assertFalse(OrderBackLogDbAdapterV2.getInstance().queryOne("1002").hasCache);
    }
}
