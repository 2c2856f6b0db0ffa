package com.jallatro.order.module.patrol.activity;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.ui.OrderInfoActivity;
import com.jallatro.order.module.patrol.model.PatrolRouteDetailInfo;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;
import com.jallatro.order.module.patrol.provider.PatrolDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: a patrol route is started, a spot checked in by its QR code and its checklist sent. */
@RunWith(RobolectricTestRunner.class)
public class PatrolRoutesActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aSpotIsCheckedInAndItsChecklistSent() {
        OrderInfoActivity info = OrderScreens.openOrder("1013");
        TextView route = info.findViewById(R.id.special_desc);
        SegiTestSupport.await(() -> "Night round".contentEquals(route.getText()));
        OrderScreens.tap(route);
        PatrolRoutesActivity patrol = OrderScreens.next(info);
        OrderScreens.returnResult(OrderScreens.next(patrol), patrol);
        ListView spots = patrol.findViewById(R.id.route_list);
        SegiTestSupport.await(() -> spots.getAdapter() != null && spots.getAdapter().getCount() >= 3);

        OrderScreens.tap(patrol.findViewById(R.id.start));
        // started: the timer replaces the start button
        SegiTestSupport.await(() -> patrol.findViewById(R.id.start).getVisibility() == android.view.View.GONE);
        OrderScreens.pause();
        // the first spot (list position 1, under the header) is checked in by its QR code
        shadowOf(spots).performItemClick(1);
        OrderScreens.scanned(patrol, "PSPOT-NG");
        PatrolTemplateActivity checklist = OrderScreens.next(patrol);
        SegiTestSupport.await(() -> OrderScreens.find(checklist.findViewById(R.id.contain), EditText.class) != null);
        OrderScreens.find(checklist.findViewById(R.id.contain), EditText.class).setText("Gate locked");
        OrderScreens.tap(checklist.findViewById(R.id.operate));
        SegiTestSupport.await(checklist::isFinishing);

        PatrolRouteDetailInfo detail = PatrolDbAdapter.getInstance().queryForDetailAndSpot("PI1", 0);
        assertEquals(1, detail.spotItems.get(0).checkStatus);
    }

    @Test
    public void aSpotStoredWithItsRouteKeepsItsTimeLimit() {
        PatrolRouteDetailInfo route = new PatrolRouteDetailInfo();
        route.patrolInstId = "PI-LIMIT";
        PatrolDbAdapter.getInstance().inserForDetail(route);
        PatrolSpotItem spot = new PatrolSpotItem();
        spot.patrolInstId = "PI-LIMIT";
        spot.spotInstId = "PS-LIMIT";
        spot.limitTimes = 3;
        PatrolDbAdapter.getInstance().batchInsertForSpot(Collections.singletonList(spot));

        PatrolRouteDetailInfo detail = PatrolDbAdapter.getInstance().queryForDetailAndSpot("PI-LIMIT", 0);
        assertEquals(3f, detail.spotItems.get(0).limitTimes, 0f);
    }
}
