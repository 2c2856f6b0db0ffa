package com.jallatro.order.module.order.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.device.ui.DeviceListActivityV2;
import com.jallatro.order.module.order.provider.UploadDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: a device checked in without a connection is kept on the phone and sent once back online. */
@RunWith(RobolectricTestRunner.class)
public class UploadDataActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    private static DeviceListActivityV2 devices(OrderInfoActivity info) {
        OrderScreens.tap(info.findViewById(R.id.special_desc));
        DeviceListActivityV2 devices = OrderScreens.next(info);
        // the offline work of the order goes up before the list is fetched
        OrderScreens.returnResult(OrderScreens.next(devices), devices);
        return devices;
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
    public void aCheckInMadeOfflineIsSentLater() {
        OrderInfoActivity info = OrderScreens.openOrder("1012");
        SegiTestSupport.await(() -> "Pump room round".contentEquals(((TextView) info.findViewById(R.id.special_desc)).getText()));
        DeviceListActivityV2 offline = devices(info);
        RecyclerView list = offline.findViewById(R.id.device_rv);
        SegiTestSupport.await(() -> device(list, "EQ-PUMP-1") != null);

        OrderScreens.offline(() -> {
            BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
            TextView sign = new TextView(offline);
            sign.setId(R.id.sign_tv);
            OrderScreens.pause();
            adapter.getOnItemChildClickListener().onItemChildClick(adapter, sign, OrderScreens.items(list).indexOf(device(list, "EQ-PUMP-1")));
            OrderScreens.scanned(offline, "EQ-PUMP-1");
            // kept for later, the device's form opens as after a check-in
            OrderScreens.next(offline);
        });
        assertTrue(UploadDbAdapter.getInstance().queryCountByOrder("1012") > 0);

        RecyclerView sent = devices(info).findViewById(R.id.device_rv);
        SegiTestSupport.await(() -> device(sent, "EQ-PUMP-1") != null && !device(sent, "EQ-PUMP-1").checkTime.isEmpty());
        assertEquals(0, UploadDbAdapter.getInstance().queryCountByOrder("1012"));
    }
}
