package com.jallatro.order.module.order.ui.score;

import android.widget.ListView;
import android.widget.TextView;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 13: the grab-order points of the last 30 days, in total and by order. */
@RunWith(RobolectricTestRunner.class)
public class OwnerScoreReportActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void myPointsAreTotalledAndListed() {
        OwnerScoreReportActivity report = OrderScreens.openMenu("RES_ORDER_SCORE");
        TextView points = report.findViewById(R.id.valid_score_tv);
        SegiTestSupport.await(() -> "8.5".equals(points.getText().toString()));
        assertEquals("2", ((TextView) report.findViewById(R.id.total_nums_tv)).getText().toString());
        ListView list = ((PullToRefreshListView) report.findViewById(R.id.refresh_listview)).getRefreshableView();
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
