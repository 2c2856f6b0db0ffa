package com.jallatro.order.module.device.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

/** Job 19: a meter is read from its device page, and the reading joins its reading records. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModelActivityTest {

    @Before
    public void signIn() {
        OrderScreens.signIn();
    }

    @After
    public void close() {
        OrderScreens.closeAll();
    }

    @Test
    public void aMeterReadingIsRecorded() {
        DeviceScanActivity scan = OrderScreens.openMenu("RES_DEVICE_SCAN");
        ((EditText) scan.findViewById(R.id.number)).setText("EQ-METER-1");
        OrderScreens.tap(scan.findViewById(R.id.submit));
        DeviceOrRoomDetailActivity detail = OrderScreens.next(scan);
        SegiTestSupport.await(() -> detail.findViewById(R.id.device_name) != null
                && "Water meter 1".contentEquals(((TextView) detail.findViewById(R.id.device_name)).getText()));

        OrderScreens.tap(detail.findViewById(R.id.chao_biao_btn));
        DeviceModelActivity reading = OrderScreens.next(detail);
        SegiTestSupport.await(() -> OrderScreens.find(reading.findViewById(R.id.contain), EditText.class) != null);
        OrderScreens.find(reading.findViewById(R.id.contain), EditText.class).setText("1234.5");
        OrderScreens.tap(reading.findViewById(R.id.submit));
        SegiTestSupport.await(reading::isFinishing);

        RecyclerView operations = detail.findViewById(R.id.grid_view);
        List<DeviceOperateInfo> items = OrderScreens.items(operations);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == 3) {
                OrderScreens.tapItem(operations, i);
            }
        }
        PatrolRecordListActivity records = OrderScreens.next(detail);
        ListView list = OrderScreens.find(records.getWindow().getDecorView(), ListView.class);
        SegiTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
