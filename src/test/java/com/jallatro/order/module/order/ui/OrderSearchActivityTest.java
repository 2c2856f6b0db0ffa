package com.jallatro.order.module.order.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.common.model.TypeInfo;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.module.owner.model.CommunityInfo;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    /** Job 9: the search lists the community's orders, whoever handles them. */
    @Test
    public void theSearchListsTheCommunitysOrders() {
        OrderSearchActivity search = OrderScreens.openMenu("RES_ORDER_SEARCH");
        List<String> ids = OrderScreens.listedOrders(search.findViewById(R.id.refresh_rv));
        assertTrue(ids.contains("1003"));
        assertTrue(ids.contains("1001"));
    }

    /** Job 9: after the organisation is changed, the type filter offers that organisation's types. */
    @Test
    public void theTypesFollowThePickedOrganisation() {
        // the communities the organisation popup offers, as the SDK's start loads them
        SegiTestSupport.call(UserProcessor.getInstance(), UserRequestSetting.GET_AUTH_COMMUNITY, null);
        OrderSearchActivity search = OrderScreens.openMenu("RES_ORDER_SEARCH");
        OrderScreens.listedOrders(search.findViewById(R.id.refresh_rv));
        pickOrgan(search, "East Court");
        View organs = pickOrgan(search, "North Garden");
        // taps on the type filter are ignored until its list has come
        SegiTestSupport.await(() -> {
            search.findViewById(R.id.type_tv).performClick();
            PopupWindow shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown.isShowing() && shown.getContentView() != organs;
        });
        ListView types = OrderScreens.popup().findViewById(R.id.menu_list);
        OrderScreens.position(types, t -> ((TypeInfo) t).name, "Home repair");
    }

    /** Picks an organisation (with all its areas) in the title's popup; returns the popup's content. */
    private static View pickOrgan(OrderSearchActivity search, String name) {
        OrderScreens.tap(search.findViewById(R.id.title_ll));
        View window = OrderScreens.popup();
        ListView organs = window.findViewById(R.id.organ_lv);
        SegiTestSupport.await(() -> organs.getAdapter() != null);
        int at = OrderScreens.position(organs, o -> ((CommunityInfo) o).name, name);
        organs.performItemClick(OrderScreens.row(organs, at), at, at);
        OrderScreens.tap(window.findViewById(R.id.ok_tv));
        return window;
    }

    /** Job 11: the orders the staff member was notified about. */
    @Test
    public void theNotifiedOrdersAreListed() {
        NotifyOrderActivity notified = OrderScreens.openMenu("RES_ORDER_NOTIFY");
        List<String> ids = OrderScreens.listedOrders(notified.findViewById(R.id.refresh_rv));
        assertTrue(ids.contains("1001"));
    }
}
