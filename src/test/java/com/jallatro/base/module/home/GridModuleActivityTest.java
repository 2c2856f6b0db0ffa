package com.jallatro.base.module.home;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.fragment.ScreensRig;
import com.jallatro.base.R;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.module.home.fragment.GridModuleFragment;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.ui.GridModuleActivity;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.utils.NavigateUtil;
import com.jallatro.basicservices.module.user.ui.OwnerQueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: a menu grid opens from the menus the server gave the staff member. */
@RunWith(RobolectricTestRunner.class)
public class GridModuleActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void basicServicesMenuOpensItsGridAndItsEntries() {
        MenuInfo basic = MenuDbAdapter.getInstance().queryMenuByResCode("RES_BASIC");
        NavigateUtil.navigationByMenu(RuntimeEnvironment.getApplication(), basic);
        Intent intent = SegiTestSupport.nextStarted(null);
        assertEquals(GridModuleActivity.class.getName(), intent.getComponent().getClassName());

        GridModuleActivity activity = SegiTestSupport.start(intent);
        GridModuleFragment grid = (GridModuleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        SegiTestSupport.await(() -> !grid.mMenusData.isEmpty());
        List<String> names = new ArrayList<>();
        for (MenuInfo item : grid.mMenusData) {
            names.add(item.name);
        }
        // nine entries from the server, in their order; a full last row needs no filler
        assertEquals("Customer query", names.get(0));
        assertEquals("Car lookup", names.get(4));
        assertEquals("Open door", names.get(8));
        assertEquals(9, names.size());
        // laid out in a phone's window, the grid takes the screen's height
        ScreensRig.layout(activity.getWindow().getDecorView());
        assertTrue(grid.getView().findViewById(R.id.module_rv).getHeight() > 0);

        grid.onItemClick(null, null, 0);
        assertEquals(OwnerQueryActivity.class.getName(), SegiTestSupport.nextStarted(activity).getComponent().getClassName());
        // an entry whose route no screen holds opens nothing
        grid.onItemClick(null, null, 8);
        assertNull(SegiTestSupport.nextStarted(activity));
    }
}
