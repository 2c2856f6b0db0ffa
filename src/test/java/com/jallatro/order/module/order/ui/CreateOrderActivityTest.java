package com.jallatro.order.module.order.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;

import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    /** Picks the template by name in the grid and fills and submits its form. */
    private void createFrom(android.app.Activity templates, String name, String problem) {
        GridView grid = templates.findViewById(R.id.module);
        SegiTestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (name.equals(((com.jallatro.order.module.order.model.ServiceTemplateInfoV2) item).templateName)) {
                position = i;
            }
        }
        shadowOf(grid).performItemClick(position);
        android.app.Activity create = OrderScreens.next(templates);
        SegiTestSupport.await(() -> OrderScreens.find(create.findViewById(R.id.contain), EditText.class) != null);
        OrderScreens.find(create.findViewById(R.id.contain), EditText.class).setText(problem);
        OrderScreens.tap(create.findViewById(R.id.submit));
        // done: the screen closes, or (for a customer) asks whether to create another
        SegiTestSupport.await(() -> create.isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && OrderScreens.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                create.getString(R.string.user_create_order_success)) != null);
    }

    /** The community's order (as the search lists it) whose problem is the given text. */
    private com.jallatro.order.module.order.model.OrderInfoV2 searchFor(String problem) {
        OrderSearchActivity search = OrderScreens.openMenu("RES_ORDER_SEARCH");
        com.framework.view.refresh.PullToRefreshRecyclerView list = search.findViewById(R.id.refresh_rv);
        OrderScreens.listedOrders(list);
        for (Object o : OrderScreens.items(list.getRefreshableView())) {
            com.jallatro.order.module.order.model.OrderInfoV2 order = (com.jallatro.order.module.order.model.OrderInfoV2) o;
            if (problem.equals(order.remark)) {
                return order;
            }
        }
        throw new AssertionError("no order for " + problem);
    }

    /** Job 7: an order created from a service template waits in the community's orders. */
    @Test
    public void anOrderIsCreatedFromATemplate() {
        android.app.Activity templates = OrderScreens.openMenu("RES_ORDER_TEMPLATE");
        createFrom(templates, "Cleaning", "Leaves in the lobby");
        com.jallatro.order.module.order.model.OrderInfoV2 order = searchFor("Leaves in the lobby");
        assertEquals("Cleaning", order.templateName);
        assertEquals("NODE_DS_DISPATCH", order.resultCode);
    }

    /** Job 8: an order created for a customer carries the customer as its contact. */
    @Test
    public void anOrderIsCreatedForACustomer() {
        OwnerInfoEntity customer = new OwnerInfoEntity();
        customer.custName = "Wei Hua";
        customer.custPhone = "13900000003";
        customer.houseId = "H201";
        customer.houseName = "Building 2 Unit 1 Room 201";
        Bundle bundle = new Bundle();
        bundle.putString("extra_menu_name", "Order for a customer");
        bundle.putSerializable("extra_data2", customer);
        ARouter.getInstance().build("/order/order/activity/instead_user_template").with(bundle).navigation(RuntimeEnvironment.getApplication());
        android.app.Activity templates = OrderScreens.start(SegiTestSupport.nextStarted(null));
        createFrom(templates, "Cleaning", "Glass door cracked");
        com.jallatro.order.module.order.model.OrderInfoV2 order = searchFor("Glass door cracked");
        assertEquals("Wei Hua", order.contactName);
        assertEquals("Building 2 Unit 1 Room 201", order.houseInfo);
    }
}
