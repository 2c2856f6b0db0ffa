package com.jallatro.order.module.device.ui;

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
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job 16: the device menu is a grid of the entries the server gave under it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void theDeviceMenuShowsItsEntries() {
        DeviceManageActivity menu = OrderScreens.openMenu("RES_DEVICE");
        RecyclerView grid = OrderScreens.find(menu.getSupportFragmentManager().findFragmentById(R.id.content_fl).getView(), RecyclerView.class);
        SegiTestSupport.await(() -> !OrderScreens.items(grid).isEmpty());
        List<String> names = new ArrayList<>();
        for (Object item : OrderScreens.items(grid)) {
            names.add(((MenuInfo) item).name);
        }
        assertTrue(names.contains("Scan a device"));
        assertTrue(names.contains("Device reminders"));
    }
}
