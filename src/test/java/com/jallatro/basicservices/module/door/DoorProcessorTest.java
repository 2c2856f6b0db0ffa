package com.jallatro.basicservices.module.door;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jallatro.base.SegiTestSupport;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.door.action.DoorSetting;
import com.jallatro.basicservices.module.door.logic.DoorProcessor;
import com.jallatro.basicservices.module.door.model.DoorInfo;
import com.jallatro.basicservices.module.door.view.HaikangTwoCodeDoorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 21: the community's doors are kept on the phone, and a door's QR code is fetched for it. */
@RunWith(RobolectricTestRunner.class)
public class DoorProcessorTest {

    @Before
    public void signIn() {
        SegiTestSupport.signIn("dave", "dave-pass-4");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void doorsAreKeptAndADoorsCodeIsShown() {
        HashMap<String, String> form = new HashMap<>();
        form.put("communityId", "2001");
        SegiTestSupport.call(DoorProcessor.getInstance(), DoorSetting.GET_DOOR_INFO, form);
        List<DoorInfo> doors = (List<DoorInfo>) SegiTestSupport.callLocal(DoorProcessor.getInstance(), DoorSetting.GET_DOOR_INFO_DB, null).getResultData();
        assertEquals(8, doors.size());
        DoorInfo gate = null;
        for (DoorInfo door : doors) {
            if ("South gate".equals(door.name)) {
                gate = door;
            }
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HaikangTwoCodeDoorDialog dialog = new HaikangTwoCodeDoorDialog(host, "", gate);
        dialog.show();
        ImageView code = dialog.findViewById(R.id.two_code_iv);
        assertTrue("no code yet: tap to fetch", code.isClickable());
        code.performClick();
        SegiTestSupport.await(() -> !code.isClickable());
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
    }
}
