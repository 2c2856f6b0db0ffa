package com.jallatro.order.module.warehouse.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 31: the materials used on an order are picked from those the staff member holds (assets
 * are not offered) and handed back to the order's form.
 */
@RunWith(RobolectricTestRunner.class)
public class UseMaterielActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void heldMaterialsArePickedForAnOrder() {
        // as an order form's materials widget opens it, for editing
        ARouter.getInstance().build("/order/warehouse/activity/use_materiel").withBoolean("extra_data1", true)
                .withString("extra_data2", "{\"partsItem\":[]}").navigation(RuntimeEnvironment.getApplication());
        UseMaterielActivity use = OrderScreens.start(SegiTestSupport.nextStarted(null));
        ListView held = use.findViewById(R.id.notChooseLv);
        int bulbs = OrderScreens.position(held, item -> ((MaterielInfo) item).goodsName, "LED bulb");
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < held.getAdapter().getCount(); i++) {
            offered.add(((MaterielInfo) held.getAdapter().getItem(i)).goodsName);
        }
        assertFalse(offered.contains("Step ladder"));
        OrderScreens.tap(OrderScreens.row(held, bulbs).findViewById(R.id.add));
        OrderScreens.tap(use.findViewById(R.id.submit_btn));

        SegiTestSupport.await(use::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(use).getResultCode());
        Intent result = org.robolectric.Shadows.shadowOf(use).getResultIntent();
        ArrayList<MaterielInfo> used = (ArrayList<MaterielInfo>) result.getSerializableExtra("extra_data1");
        assertEquals(1, used.size());
        assertEquals("LED bulb", used.get(0).goodsName);
        assertEquals(1.0, used.get(0).chooseNums, 0);
    }
}
