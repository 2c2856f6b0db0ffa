package com.jallatro.order.module.warehouse.ui;

import android.content.Intent;
import android.widget.EditText;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Job 32 (no route or caller opens it): a purchase request reaches the warehouse server. */
@RunWith(RobolectricTestRunner.class)
public class ApplyPurchaseActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aPurchaseIsRequested() {
        ApplyPurchaseActivity purchase = OrderScreens.start(new Intent(RuntimeEnvironment.getApplication(), ApplyPurchaseActivity.class));
        ((EditText) purchase.findViewById(R.id.name)).setText("Floor scrubber");
        ((EditText) purchase.findViewById(R.id.brand_tv)).setText("CleanCo");
        ((EditText) purchase.findViewById(R.id.model_tv)).setText("FS-40");
        ((EditText) purchase.findViewById(R.id.nums)).setText("2");
        OrderScreens.tap(purchase.findViewById(R.id.submit));
        OrderScreens.clickInDialog(purchase.getString(R.string.ok));
        SegiTestSupport.await(purchase::isFinishing);

        boolean found = false;
        for (String row : OrderScreens.serverRows("goodsPurchases")) {
            found |= row.contains("\"goodsName\":\"Floor scrubber\"") && row.contains("\"purchaseAmount\":2.0") && row.contains("\"userId\":\"30004\"");
        }
        assertTrue(found);
    }
}
