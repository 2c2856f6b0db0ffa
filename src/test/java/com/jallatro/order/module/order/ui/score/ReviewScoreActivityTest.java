package com.jallatro.order.module.order.ui.score;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.score.ScoreItem;
import com.framework.template.view.CustomReviewScoreView;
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
import static org.junit.Assert.assertTrue;

/**
 * Job 13: closing a grab order, the checker reviews the points its handlers claimed (the main
 * handler and a collaborator); a count taken off counts no more.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewScoreActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    /** The review widget's own text, which opens the review. */
    private static View opener(View score) {
        if (score.hasOnClickListeners()) {
            return score;
        }
        for (int i = 0; score instanceof ViewGroup && i < ((ViewGroup) score).getChildCount(); i++) {
            View found = opener(((ViewGroup) score).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCheckerTakesAClaimedCountOff() {
        OrderInfoActivity info = OrderScreens.openOrder("1015");
        OrderScreens.click(info, "Close");
        HandleOrderActivity handle = OrderScreens.next(info);
        View form = handle.findViewById(R.id.contain);
        SegiTestSupport.await(() -> OrderScreens.find(form, CustomReviewScoreView.class) != null);
        OrderScreens.find(form, EditText.class).setText("Light works again");
        OrderScreens.tap(opener(OrderScreens.find(form, CustomReviewScoreView.class)));

        ReviewScoreActivity review = OrderScreens.next(handle);
        ListView host = review.findViewById(R.id.host_lv);
        ListView joint = review.findViewById(R.id.jonit_lv);
        assertEquals("30003", ((ReviewUserScoreItem) host.getAdapter().getItem(0)).userId);
        assertEquals("30001", ((ReviewUserScoreItem) joint.getAdapter().getItem(0)).userId);
        TextView all = review.findViewById(R.id.allscore_tv);
        assertEquals("12.0 分", all.getText().toString());

        // the collaborator claimed two night call-outs: one is taken off
        joint.performItemClick(OrderScreens.row(joint, 0), 0, 0);
        ReviewScoreDetailActivity detail = OrderScreens.next(review);
        ListView items = detail.findViewById(R.id.score_lv);
        SegiTestSupport.await(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        OrderScreens.tap(OrderScreens.row(items, 0).findViewById(R.id.minus_iv));
        OrderScreens.tap(detail.findViewById(R.id.submit_btn));
        OrderScreens.returnResult(detail, review);
        assertEquals("8.5 分", all.getText().toString());
        OrderScreens.tap(review.findViewById(R.id.confirm_tv));
        OrderScreens.returnResult(review, handle);

        OrderScreens.tap(handle.findViewById(R.id.submit));
        OrderScreens.returnResult(OrderScreens.next(handle), handle);
        OrderScreens.returnResult(handle, info);
        SegiTestSupport.await(() -> !OrderScreens.pendingIds().contains("1015"));
        boolean reviewed = false;
        for (String row : OrderScreens.serverRows("orderScores")) {
            reviewed |= row.contains("\"serviceOrderId\":\"1015\"") && row.contains("\"userId\":\"30001\"") && row.contains("\"score\":3.5");
        }
        assertTrue(reviewed);
    }

    /** A count above the claimed one is refused, and a second OK does not store the refused input as 0. */
    @Test
    public void aRefusedCountIsNotStoredAsZero() {
        OrderInfoActivity info = OrderScreens.openOrder("1015");
        OrderScreens.click(info, "Close");
        HandleOrderActivity handle = OrderScreens.next(info);
        View form = handle.findViewById(R.id.contain);
        SegiTestSupport.await(() -> OrderScreens.find(form, CustomReviewScoreView.class) != null);
        OrderScreens.tap(opener(OrderScreens.find(form, CustomReviewScoreView.class)));
        ReviewScoreActivity review = OrderScreens.next(handle);
        ListView joint = review.findViewById(R.id.jonit_lv);
        joint.performItemClick(OrderScreens.row(joint, 0), 0, 0);
        ReviewScoreDetailActivity detail = OrderScreens.next(review);
        ListView items = detail.findViewById(R.id.score_lv);
        SegiTestSupport.await(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);

        View count = OrderScreens.row(items, 0).findViewById(R.id.num_et);
        float claimed = ((ScoreItem) count.getTag()).useCount;
        OrderScreens.tap(count);
        View window = OrderScreens.popup();
        ((EditText) window.findViewById(R.id.content)).setText("9");
        OrderScreens.tap(window.findViewById(R.id.ok));
        OrderScreens.tap(window.findViewById(R.id.ok));
        assertEquals(claimed, ((ScoreItem) count.getTag()).useCount, 0);
    }
}
