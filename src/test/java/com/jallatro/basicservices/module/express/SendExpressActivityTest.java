package com.jallatro.basicservices.module.express;

import android.widget.EditText;
import android.widget.TextView;

import com.framework.router.launcher.ARouter;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.express.ui.ExpressInfoActivity;
import com.jallatro.basicservices.module.express.ui.SendExpressActivity;
import com.raltero.open.door.DoorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a parcel waiting at the desk is found by phone and pickup code and handed over once. */
@RunWith(RobolectricTestRunner.class)
public class SendExpressActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void parcelIsFoundByItsPickupCodeAndHandedOver() {
        ARouter.getInstance().build("/basicservices/express/activity/send_express").navigation(RuntimeEnvironment.getApplication());
        SendExpressActivity send = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        ((EditText) send.findViewById(R.id.tel_et)).setText("13900000002");
        ((EditText) send.findViewById(R.id.scan_code_et)).setText("735812");
        send.findViewById(R.id.query_scan_code_btn).performClick();
        SegiTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ExpressInfoActivity info = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        assertEquals("Han Meimei", ((TextView) info.findViewById(R.id.express_receive_name_tv)).getText().toString());
        assertEquals("A-03", ((TextView) info.findViewById(R.id.express_save_num_tv)).getText().toString());
        info.findViewById(R.id.commit_send_express).performClick();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_rbtn).performClick();
        }
        SegiTestSupport.await(info::isFinishing);
        String status = null;
        for (com.google.gson.JsonObject parcel : DoorServer.rows("parcels")) {
            if ("9001".equals(parcel.get("expressSid").getAsString())) {
                status = parcel.get("expressStatus").getAsString();
            }
        }
        assertEquals("handed over", "2", status);
    }
}
