package com.jallatro.basicservices.module.visitor;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Evtator.iDRBtLib.iDRBtDevTest;
import com.framework.form.view.InputFormView;
import com.framework.router.launcher.ARouter;
import com.google.gson.JsonObject;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.thridparty.ble.model.DeviceRecorder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.model.RoomInfo;
import com.jallatro.basicservices.module.visitor.ui.VisitorActivity;
import com.raltero.open.door.DoorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.idreader.IdCardReaderDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: registering a visitor: the server's visit reasons, the visitor's ID card read by the Bluetooth reader, the house visited. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {iDRBtDevTest.ReaderDevice.class, iDRBtDevTest.ReaderSocket.class})
public class VisitorActivityTest {

    @Before
    public void setUp() throws Exception {
        SegiTestSupport.signIn("dave", "dave-pass-4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the card on the reader at the other end of the reader tests' Bluetooth socket
        java.lang.reflect.Field reader = iDRBtDevTest.ReaderSocket.class.getDeclaredField("reader");
        reader.setAccessible(true);
        reader.set(null, new IdCardReaderDevice("王芳", "2", "01", "19900101",
                "北京市东城区景山前街4号", "110101199001010021", "北京市公安局东城分局", "20150101", "20350101"));
        // the reader this phone used before
        DeviceRecorder.recordMac("iDR240", "00:11:22:33:44:55");
    }

    @Test
    public void offersTheServersReasonsAndReadsTheVisitorsIdCard() {
        ARouter.getInstance().build("/basicservices/visitor/activity/visitor_apply").navigation(RuntimeEnvironment.getApplication());
        VisitorActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));

        SegiTestSupport.await(() -> {
            activity.onFormViewClick(activity.findViewById(R.id.vistor_reason));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        ListView reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        assertEquals(3, reasons.getAdapter().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        activity.findViewById(R.id.btn_read_id).performClick();
        InputFormView name = activity.findViewById(R.id.cust_name);
        InputFormView idNumber = activity.findViewById(R.id.pid_num);
        SegiTestSupport.await(() -> "110101199001010021".equals(idNumber.getUserInputData()));
        assertEquals("王芳", name.getUserInputData());
    }

    @Test
    public void registersTheVisitorForAHousePickedByBuildingUnitAndRoom() {
        ARouter.getInstance().build("/basicservices/visitor/activity/visitor_apply").navigation(RuntimeEnvironment.getApplication());
        VisitorActivity activity = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        tap(open(activity, R.id.vistor_reason, "Delivery"), "Delivery");
        PopupWindow house = open(activity, R.id.house, "Building 1");
        tap(house, "Building 1");
        SegiTestSupport.await(() -> position(house, "Unit 1") >= 0);
        tap(house, "Unit 1");
        SegiTestSupport.await(() -> position(house, "101") >= 0);
        tap(house, "101");
        activity.findViewById(R.id.btn_read_id).performClick();
        SegiTestSupport.await(() -> "110101199001010021".equals(((InputFormView) activity.findViewById(R.id.pid_num)).getUserInputData()));

        activity.findViewById(R.id.create).performClick();
        SegiTestSupport.await(activity::isFinishing);
        String visited = null;
        for (JsonObject visit : DoorServer.rows("visits")) {
            if ("110101199001010021".equals(visit.get("cardNbr").getAsString())) {
                visited = visit.get("houseId").getAsString();
            }
        }
        assertEquals("1101", visited);
    }

    /** The list a field opens, once it shows the row (a list opened before its rows came is closed and opened again). */
    private static PopupWindow open(VisitorActivity activity, int field, String row) {
        SegiTestSupport.await(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                if (position(popup, row) >= 0) {
                    return true;
                }
                popup.dismiss();
            }
            activity.onFormViewClick(activity.findViewById(field));
            return false;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(PopupWindow popup, String row) {
        int at = position(popup, row);
        ((ListView) popup.getContentView().findViewById(R.id.list)).performItemClick(null, at, at);
    }

    private static int position(PopupWindow popup, String row) {
        ListView list = popup.getContentView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(((RoomInfo) list.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }
}
