package com.jallatro.order.module.order.fragment;

import android.support.v4.app.FragmentActivity;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.order.provider.OrderBackLogDbAdapterV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 1: the pending orders come from the server, are kept on the phone and listed by tab. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void pendingOrdersAreListedFromTheMenu() {
        MenuInfo menu = MenuDbAdapter.getInstance().queryMenuByResCode("RES_ORDER_PENDING");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), menu);
        FragmentActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        PendingOrderFragment parent = (PendingOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        PendingOrderChildFragment child = (PendingOrderChildFragment) parent.getChildFragmentManager().findFragmentById(R.id.content_fl);
        SegiTestSupport.await(() -> !child.mOrdersData.isEmpty());

        // the "to accept" tab shows the order waiting to be taken; both are kept on the phone
        assertEquals(1, child.mOrdersData.size());
        assertEquals("SO1001", child.mOrdersData.get(0).serviceOrderId);
        assertEquals("SO1002", OrderBackLogDbAdapterV2.getInstance().query("2", "全部").get(0).serviceOrderId);
    }
}
