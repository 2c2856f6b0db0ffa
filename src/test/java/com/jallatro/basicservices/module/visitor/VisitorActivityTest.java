package com.jallatro.basicservices.module.visitor;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Evtator.iDRBtLib.iDRBtDevTest;
import com.framework.form.view.InputFormView;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.base.thridparty.ble.model.DeviceRecorder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.visitor.ui.VisitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.idreader.IdCardReaderDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: registering a visitor: the server's visit reasons, and the visitor's ID card read by the Bluetooth reader. */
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
}
