package com.jallatro.order.module.warehouse.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.OrderInfo;
import com.jallatro.order.module.warehouse.model.MaterielInfo;
import com.jallatro.order.module.warehouse.model.StoreInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Job 30: a held material sent for scrapping to the scrap store, found among the scrapping
 * records.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMaterielListActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aHeldMaterialIsSentForScrapping() {
        MyMaterielListActivity mine = OrderScreens.openMenu("RES_MY_MATERIEL");
        ListView held = ((com.framework.view.refresh.PullToRefreshListView) mine.findViewById(R.id.refresh_listview)).getRefreshableView();
        int cable = OrderScreens.position(held, item -> ((MaterielInfo) item).goodsName, "Copper cable");
        OrderScreens.tap(OrderScreens.row(held, cable).findViewById(R.id.add_iv));
        OrderScreens.tap(mine.findViewById(R.id.scrap_tv));
        android.view.View confirm = OrderScreens.popup();
        RecyclerView parts = confirm.findViewById(R.id.recycler_view);
        SegiTestSupport.await(() -> confirm.findViewById(R.id.select_store_tv) != null);
        OrderScreens.tap(confirm.findViewById(R.id.select_store_tv));
        android.view.View stores = OrderScreens.popupAfter(confirm);
        RecyclerView storeList = stores.findViewById(R.id.recycler_view);
        SegiTestSupport.await(() -> !OrderScreens.items(storeList).isEmpty());
        assertEquals("Scrap store", ((StoreInfo) OrderScreens.items(storeList).get(0)).storeName);
        OrderScreens.tapItem(storeList, 0);
        OrderScreens.scrollToEnd(parts);
        ((EditText) confirm.findViewById(R.id.reason)).setText("Insulation burnt");
        OrderScreens.tap(confirm.findViewById(R.id.confirm_tv));
        // the window closes as the request leaves; the records list loads once, after the server has it
        SegiTestSupport.await(() -> !parts.isAttachedToWindow() && OrderScreens.serverRows("oaRequests").stream()
                .anyMatch(r -> r.contains("\"templateCode\":\"GD_CCPTK\"") && r.contains("Copper cable x 1")));

        MyApplyRecordActivity records = OrderScreens.openMenu("RES_MY_APPLY_RECORD");
        OrderScreens.tap(records.findViewById(R.id.title_tv));
        OrderScreens.tap(OrderScreens.popup().findViewById(R.id.scrap_record_tv));
        SegiTestSupport.await(() -> {
            for (Fragment f : records.getSupportFragmentManager().getFragments()) {
                if ("GD_CCPTK".equals(f.getArguments().getString("recordType")) && f.getView() != null
                        && ((com.framework.view.refresh.PullToRefreshListView) f.getView().findViewById(R.id.refresh_listview)).getRefreshableView().getAdapter().getCount() > 0) {
                    OrderInfo sent = (OrderInfo) ((com.framework.view.refresh.PullToRefreshListView) f.getView().findViewById(R.id.refresh_listview))
                            .getRefreshableView().getAdapter().getItem(0);
                    return "Copper cable x 1".equals(sent.remark) && "Broken material return".equals(sent.templateName);
                }
            }
            return false;
        });
    }

    @Test
    public void aCountTypedForAHeldMaterialIsChosen() {
        EditText count = countWindow();
        count.setText("2.5");
        OrderScreens.tap(OrderScreens.popup().findViewById(R.id.confirm_tv));
        assertEquals("1", ((TextView) mine.findViewById(R.id.num_tv)).getText().toString());
    }

    @Test
    public void aCountWithTwoPointsIsRefused() {
        EditText count = countWindow();
        count.setText("1.2.3");
        assertEquals("", count.getText().toString());
    }

    private MyMaterielListActivity mine;

    /** The count window of the copper cable, a material counted in decimals. */
    private EditText countWindow() {
        mine = OrderScreens.openMenu("RES_MY_MATERIEL");
        ListView held = ((com.framework.view.refresh.PullToRefreshListView) mine.findViewById(R.id.refresh_listview)).getRefreshableView();
        int cable = OrderScreens.position(held, item -> ((MaterielInfo) item).goodsName, "Copper cable");
        OrderScreens.tap(OrderScreens.row(held, cable).findViewById(R.id.count_tv));
        return OrderScreens.popup().findViewById(R.id.count_et);
    }
}
