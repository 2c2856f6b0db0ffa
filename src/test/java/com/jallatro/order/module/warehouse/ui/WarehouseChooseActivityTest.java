package com.jallatro.order.module.warehouse.ui;

import android.support.v7.widget.RecyclerView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 27: the warehouse menu, and the stores its entries offer: the community's, of their kind. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseChooseActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    private static List<String> names(RecyclerView list) {
        SegiTestSupport.await(() -> !OrderScreens.items(list).isEmpty());
        List<String> names = new ArrayList<>();
        for (Object item : OrderScreens.items(list)) {
            names.add(((MenuInfo) item).name);
        }
        return names;
    }

    @Test
    public void theWarehouseMenuOffersTheCommunitysStores() {
        StoreManageActivity menu = OrderScreens.openMenu("RES_STORE");
        RecyclerView grid = OrderScreens.find(menu.getSupportFragmentManager().findFragmentById(R.id.content_fl).getView(), RecyclerView.class);
        assertTrue(names(grid).containsAll(Arrays.asList("Request materials", "Stock-taking", "My records")));

        WarehouseChooseActivity materials = OrderScreens.openMenu("RES_MATERIAL_APPLY");
        assertEquals(Arrays.asList("Main store"), names(materials.findViewById(R.id.recycler_view)));
        WarehouseChooseActivity assets = OrderScreens.openMenu("RES_ASSET_APPLY");
        assertEquals(Arrays.asList("Asset store"), names(assets.findViewById(R.id.recycler_view)));
    }
}
