package com.jallatro.order.module.device.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.order.ui.OrderInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;

/** Job 18: inside an inspection order, a device is checked in by its QR code and its form sent. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityV2Test {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    private static DeviceInfo device(RecyclerView list, String code) {
        for (Object o : OrderScreens.items(list)) {
            if (code.equals(((DeviceInfo) o).code)) {
                return (DeviceInfo) o;
            }
        }
        return null;
    }

    @Test
    public void aDeviceIsCheckedInByQrCodeAndInspected() {
        OrderInfoActivity info = OrderScreens.openOrder("1012");
        TextView plan = info.findViewById(R.id.special_desc);
        SegiTestSupport.await(() -> "Pump room round".contentEquals(plan.getText()));
        OrderScreens.tap(plan);
        DeviceListActivityV2 devices = OrderScreens.next(info);
        // offline work of the order goes up first
        OrderScreens.returnResult(OrderScreens.next(devices), devices);
        RecyclerView list = devices.findViewById(R.id.device_rv);
        SegiTestSupport.await(() -> device(list, "EQ-PUMP-1") != null);

        // the row's check-in opens the scanner; the device's own code checks it in
        List<Object> rows = OrderScreens.items(list);
        int row = rows.indexOf(device(list, "EQ-PUMP-1"));
        OrderScreens.pause();
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        TextView sign = new TextView(devices);
        sign.setId(R.id.sign_tv);
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, sign, row);
        OrderScreens.scanned(devices, "EQ-PUMP-1");

        DeviceModelActivity form = OrderScreens.next(devices);
        SegiTestSupport.await(() -> OrderScreens.find(form.findViewById(R.id.contain), EditText.class) != null);
        OrderScreens.find(form.findViewById(R.id.contain), EditText.class).setText("3.1 bar");
        OrderScreens.tap(form.findViewById(R.id.submit));
        OrderScreens.returnResult(form, devices);
        SegiTestSupport.await(() -> device(list, "EQ-PUMP-1").dealTime != null && !device(list, "EQ-PUMP-1").dealTime.isEmpty());
        assertFalse(device(list, "EQ-PUMP-1").checkTime.isEmpty());
    }
}
