package com.jallatro.order.module.patrol.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** Job 23: a patrol spot looked up by its QR code shows its details, history and fault orders. */
@RunWith(RobolectricTestRunner.class)
public class SearchPatrolDetailActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aSpotIsLookedUpByQrCode() {
        SearchPatrolDetailActivity search = OrderScreens.openMenu("RES_PATROL_SPOT");
        RecyclerView ways = search.findViewById(com.jallatro.base.R.id.rv);
        SegiTestSupport.await(() -> !OrderScreens.items(ways).isEmpty());
        OrderScreens.tapItem(ways, 0);
        OrderScreens.scanned(search, "PSPOT-NG");
        ScanSpotDetailActivity spot = OrderScreens.next(search);
        SegiTestSupport.await(() -> OrderScreens.text(spot.getWindow().getDecorView(), "North gate") != null);
        ListView history = OrderScreens.find(spot.getWindow().getDecorView(), ListView.class);
        SegiTestSupport.await(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);

        OrderScreens.tap(spot.findViewById(R.id.RButton));
        ScanSpotReportListActivity orders = OrderScreens.next(spot);
        ListView list = OrderScreens.find(orders.getWindow().getDecorView(), ListView.class);
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertNotNull(list.getAdapter().getItem(0));
    }
}
