package com.jallatro.basicservices.module.express;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.router.launcher.ARouter;
import com.google.gson.JsonObject;
import com.jallatro.base.SegiTestSupport;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.express.ui.ReceiveExpressActivity;
import com.jallatro.basicservices.module.express.ui.SelectExpressNetActivity;
import com.raltero.open.door.DoorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parcel received at the desk: its outlet chosen from the community's list (all shown at once), then registered for the owner. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveExpressActivityTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    public void outletIsChosenFromTheListAndTheParcelReceived() {
        ARouter.getInstance().build("/basicservices/express/activity/receive_express").navigation(RuntimeEnvironment.getApplication());
        ReceiveExpressActivity receive = SegiTestSupport.start(SegiTestSupport.nextStarted(null));
        receive.findViewById(R.id.select_latn).performClick();
        Intent choose = SegiTestSupport.nextStarted(receive);
        SelectExpressNetActivity select = SegiTestSupport.start(choose);
        RecyclerView outlets = select.findViewById(R.id.recycler_view);
        SegiTestSupport.await(() -> outlets.getChildCount() > 0);
        // the community's three outlets at once, each row as tall as its content
        assertEquals(3, outlets.getChildCount());
        assertTrue(outlets.getChildAt(2).getBottom() <= outlets.getHeight());
        outlets.getChildAt(0).performClick();
        shadowOf(receive).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("SF Express", ((TextView) receive.findViewById(R.id.express_net_select_tv)).getText().toString());

        ((EditText) receive.findViewById(R.id.express_order_tv)).setText("SF0000042");
        ((EditText) receive.findViewById(R.id.express_receive_tel_tv)).setText("13900000003");
        // the number's owner is looked up before the parcel goes in
        SegiTestSupport.await(() -> ((EditText) receive.findViewById(R.id.express_receive_addr_tv)).length() > 0);
        receive.findViewById(R.id.commit_receive_express).performClick();
        SegiTestSupport.await(receive::isFinishing);
        JsonObject parcel = null;
        for (JsonObject row : DoorServer.rows("parcels")) {
            if ("SF0000042".equals(row.get("expressCode").getAsString())) {
                parcel = row;
            }
        }
        assertEquals("SF-NG", parcel.get("companyNodeCode").getAsString());
        assertEquals("13900000003", parcel.get("expressReceiveTel").getAsString());
    }
}
