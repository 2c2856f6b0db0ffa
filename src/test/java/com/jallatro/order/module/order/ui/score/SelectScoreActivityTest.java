package com.jallatro.order.module.order.ui.score;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.template.model.score.ScoreItem;
import com.framework.template.view.CustomScoreView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.ui.HandleOrderActivity;
import com.jallatro.order.module.order.ui.OrderInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 13: the points picked for the handler when a grab order is finished count in his points. */
@RunWith(RobolectricTestRunner.class)
public class SelectScoreActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    /** The score widget's own text, which opens the points picker. */
    private static View picker(View score) {
        if (score.hasOnClickListeners()) {
            return score;
        }
        for (int i = 0; score instanceof ViewGroup && i < ((ViewGroup) score).getChildCount(); i++) {
            View found = picker(((ViewGroup) score).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pointsPickedOnFinishingAreCounted() {
        OrderInfoActivity info = OrderScreens.openOrder("1007");
        OrderScreens.click(info, "Finish");
        HandleOrderActivity handle = OrderScreens.next(info);
        View form = handle.findViewById(R.id.contain);
        SegiTestSupport.await(() -> OrderScreens.find(form, CustomScoreView.class) != null);
        OrderScreens.find(form, EditText.class).setText("Fixed the window latch");
        OrderScreens.tap(picker(OrderScreens.find(form, CustomScoreView.class)));

        SelectScoreActivity select = OrderScreens.next(handle);
        ListView kinds = select.findViewById(R.id.second_level_lv);
        SegiTestSupport.await(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);
        kinds.performItemClick(OrderScreens.row(kinds, 0), 0, 0);
        ListView items = select.findViewById(R.id.third_level_lv);
        int fast = OrderScreens.position(items, o -> ((ScoreItem) o).scoreName, "Fast repair");
        OrderScreens.tap(OrderScreens.row(items, fast).findViewById(R.id.plus_iv));
        OrderScreens.tap(select.findViewById(R.id.submit_tv));
        OrderScreens.returnResult(select, handle);

        OrderScreens.tap(handle.findViewById(R.id.submit));
        OrderScreens.returnResult(OrderScreens.next(handle), handle);
        OrderScreens.returnResult(handle, info);

        // the seeded points were 8.5 over two orders
        OwnerScoreReportActivity report = OrderScreens.openMenu("RES_ORDER_SCORE");
        TextView points = report.findViewById(R.id.valid_score_tv);
        SegiTestSupport.await(() -> "13.5".equals(points.getText().toString()));
        assertEquals("3", ((TextView) report.findViewById(R.id.total_nums_tv)).getText().toString());
    }
}
