package com.jallatro.order.module.device.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.order.OrderScreens;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceOperateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 17: a device found by its code shows its details and its fault reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aDeviceIsFoundByCodeWithItsFaultReports() {
        DeviceScanActivity scan = OrderScreens.openMenu("RES_DEVICE_SCAN");
        ((EditText) scan.findViewById(R.id.number)).setText("EQ-PUMP-1");
        OrderScreens.tap(scan.findViewById(R.id.submit));
        DeviceOrRoomDetailActivity detail = OrderScreens.next(scan);
        SegiTestSupport.await(() -> detail.findViewById(R.id.device_name) != null
                && "Water pump 1".contentEquals(((TextView) detail.findViewById(R.id.device_name)).getText()));

        RecyclerView operations = detail.findViewById(R.id.grid_view);
        SegiTestSupport.await(() -> !OrderScreens.items(operations).isEmpty());
        List<DeviceOperateInfo> items = OrderScreens.items(operations);
        int reports = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == 4) {
                reports = i;
            }
        }
        OrderScreens.tapItem(operations, reports);
        ReportRecordListActivity list = OrderScreens.next(detail);
        ListView records = OrderScreens.find(list.getWindow().getDecorView(), ListView.class);
        SegiTestSupport.await(() -> records.getAdapter() != null && records.getAdapter().getCount() > 0);
        assertEquals(1, records.getAdapter().getCount());
    }
}
