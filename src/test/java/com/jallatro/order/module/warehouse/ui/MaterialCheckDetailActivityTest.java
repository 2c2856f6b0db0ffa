package com.jallatro.order.module.warehouse.ui;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.view.refresh.PullToRefreshScrollView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterialCheckDetailInfo;
import com.jallatro.order.module.warehouse.model.MaterialCheckPlanInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Job 29: the last item of a stock-taking plan is counted, after which the count can be sent and
 * the plan waits for approval.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialCheckDetailActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    /** The store's stock-taking plans, and the position of the December one. */
    private static int december(MaterialCheckPlanActivity plans) {
        return OrderScreens.position(plans.findViewById(R.id.list_view), p -> ((MaterialCheckPlanInfo.PlanInfo) p).planName, "December count");
    }

    @Test
    public void aFinishedCountIsSent() {
        MaterialCheckPlanActivity plans = OrderScreens.inStore("RES_MATERIAL_CHECK", "Main store");
        ListView planList = plans.findViewById(R.id.list_view);
        int plan = december(plans);
        planList.performItemClick(OrderScreens.row(planList, plan), plan, plan);
        MaterialCheckDetailActivity detail = OrderScreens.next(plans);
        TextView left = detail.findViewById(R.id.residue_tv);
        SegiTestSupport.await(() -> "1".equals(left.getText().toString()));

        ListView items = detail.findViewById(R.id.list_view);
        int bulbs = OrderScreens.position(items, i -> ((MaterialCheckDetailInfo.CheckMaterialInfo) i).goodsInstName, "LED bulb");
        OrderScreens.tap(OrderScreens.row(items, bulbs).findViewById(R.id.real_count_ll));
        android.view.View window = OrderScreens.popup();
        ((EditText) window.findViewById(R.id.check_count_et)).setText("38");
        OrderScreens.tap(window.findViewById(R.id.save_tv));
        SegiTestSupport.await(() -> "0".equals(left.getText().toString()));
        OrderScreens.tap(detail.findViewById(R.id.submit_tv));
        OrderScreens.clickInDialog(detail.getString(R.string.send_immediately));
        SegiTestSupport.await(detail::isFinishing);

        MaterialCheckPlanActivity again = OrderScreens.inStore("RES_MATERIAL_CHECK", "Main store");
        ListView list = again.findViewById(R.id.list_view);
        MaterialCheckPlanInfo.PlanInfo sent = (MaterialCheckPlanInfo.PlanInfo) list.getAdapter().getItem(december(again));
        assertEquals("Waiting for approval", sent.statusName);
    }

    /** Once the store has no plans left, a pull-down empties the list. */
    @Test
    public void aRefreshAfterThePlansAreGoneEmptiesTheList() throws Exception {
        MaterialCheckPlanActivity plans = OrderScreens.inStore("RES_MATERIAL_CHECK", "Main store");
        december(plans);
        // the plan is withdrawn elsewhere
        Object store = System.getProperties().get("standin.server.store");
        ((java.util.List<?>) store.getClass().getMethod("table", String.class).invoke(store, "checkPlans")).clear();
        PullToRefreshScrollView refresh = plans.findViewById(R.id.refresh_scrollview);
        refresh.doPullRefreshing(true, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        SegiTestSupport.await(() -> !refresh.isPullRefreshing());
        assertEquals(0, ((ListView) plans.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, plans.findViewById(R.id.empty_view).getVisibility());
    }
}
