package com.jallatro.order.module.warehouse.ui;

import android.widget.EditText;
import android.widget.ListView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.model.OrderInfo;
import com.jallatro.order.module.warehouse.model.CategoryFileInfo;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 28: materials requested from a store wait for approval among the staff member's records. */
@RunWith(RobolectricTestRunner.class)
public class MaterialApplyActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void materialsAreRequested() {
        MaterialApplyActivity apply = OrderScreens.inStore("RES_MATERIAL_APPLY", "Main store");
        ListView goods = apply.findViewById(R.id.list_view);
        int mop = OrderScreens.position(goods, item -> ((MaterielInfo) item).goodsName, "Mop head");
        OrderScreens.tap(OrderScreens.row(goods, mop).findViewById(R.id.add_iv));
        OrderScreens.tap(OrderScreens.row(goods, mop).findViewById(R.id.add_iv));
        OrderScreens.tap(apply.findViewById(R.id.submit_tv));
        android.view.View confirm = OrderScreens.popup();
        // the reason field comes after the goods listed: scrolled down to
        OrderScreens.scrollToEnd(confirm.findViewById(R.id.recycler_view));
        ((EditText) confirm.findViewById(R.id.reason)).setText("Lobby cleaning");
        OrderScreens.tap(confirm.findViewById(R.id.confirm_tv));
        SegiTestSupport.await(apply::isFinishing);

        MyApplyRecordActivity records = OrderScreens.openMenu("RES_MY_APPLY_RECORD");
        OrderInfo request = OrderScreens.requests(records.getSupportFragmentManager(), 0).get(0);
        assertEquals("Material request", request.templateName);
        assertEquals("Mop head x 2", request.remark);
        assertEquals("Waiting for approval", request.statusName);
    }

    /** The categories to filter by open level by level: a type holding others opens, showing what it holds. */
    @Test
    public void categoriesOpenLevelByLevel() {
        MaterialApplyActivity apply = OrderScreens.inStore("RES_MATERIAL_APPLY", "Main store");
        OrderScreens.tap(apply.findViewById(R.id.RButton));
        MaterialCategoryActivity categories = OrderScreens.next(apply);
        android.support.v7.widget.RecyclerView types = categories.findViewById(com.jallatro.base.R.id.file_rv);
        SegiTestSupport.await(() -> names(types).equals("[Electrical, Cleaning, Tools]"));
        OrderScreens.tapItem(types, 0);
        SegiTestSupport.await(() -> names(types).equals("[Cables, Lighting]"));
    }

    private static String names(android.support.v7.widget.RecyclerView types) {
        List<String> names = new ArrayList<>();
        for (CategoryFileInfo type : OrderScreens.<CategoryFileInfo>items(types)) {
            names.add(type.name);
        }
        return names.toString();
    }
}
