package com.jallatro.order.module.order.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.provider.OrderBackLogDbAdapterV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the pending orders come from the server, are kept on the phone and listed by tab. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void pendingOrdersAreListedFromTheMenu() {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode("RES_ORDER_PENDING");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        FragmentActivity activity = OrderScreens.start(SegiTestSupport.nextStarted(null));
        PendingOrderFragment parent = (PendingOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        PendingOrderChildFragment child = (PendingOrderChildFragment) parent.getChildFragmentManager().findFragmentById(R.id.content_fl);
        SegiTestSupport.await(() -> !child.mOrdersData.isEmpty());

        // the "to accept" tab shows the orders waiting to be taken; the others are kept on the phone
        // for the "pending" tab
        List<String> toAccept = new ArrayList<>();
        for (OrderInfoV2 order : child.mOrdersData) {
            assertEquals("NODE_DS_TAKE", order.resultCode);
            toAccept.add(order.serviceOrderId);
        }
        assertTrue(toAccept.contains("1001"));
        List<String> pending = new ArrayList<>();
        for (OrderInfoV2 order : OrderBackLogDbAdapterV2.getInstance().query("2", "全部")) {
            pending.add(order.serviceOrderId);
        }
        assertTrue(pending.contains("1002"));
    }

    /** Job 1: a local order notice reloads the list and ends the sync editing a long press began. */
    @Test
    public void aLocalOrderNoticeEndsSyncEditing() {
        PendingOrderChildFragment child = OrderScreens.pendingList();
        child.onItemLongClick(null, null, OrderScreens.inDealTab(child, "1002"));
        View submit = child.getView().findViewById(R.id.submitSynchronize);
        View editBar = child.getParentFragment().getView().findViewById(R.id.layout_edit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals(View.VISIBLE, editBar.getVisibility());

        RedDotManager.notifyNewNoticeForOrder(new NotiyUiInfo("pending_order_local"));
        SegiTestSupport.await(() -> editBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, submit.getVisibility());
        assertTrue(child.getView().findViewById(R.id.btn_djd).isEnabled());
    }
}
