package com.solrorix.dc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrorix.dc.DcRig;
import com.solrorix.dc.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Switching community (from the Me tab): a property officer's login loads his property profile,
 * the screen lists the communities he may work in, and the one he picks becomes his job
 * community on the property server. The phone takes it only once the work-order SDK has a session
 * for it, which the SDK's app-key licence check (its stand-in refuses) does not give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DcChooseCommunityActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
    }

    private static String profile() {
        return ConfigBean.getInstance().get("user_dc_sige_user_info", "", true);
    }

    @After
    public void logout() throws Exception {
        DcRig.logout();
    }

    @Test
    public void switchesToAnotherCommunityOfTheOfficer() throws Exception {
        JsonObject dave = server.store().find("propertyStaff", "uid", "dave");
        boolean inNorth = "2001".equals(dave.get("jobCommunity").getAsString());
        String target = inNorth ? "East Court" : "North Garden";
        String targetId = inNorth ? "2002" : "2001";

        DcRig.login("dave", "dave-pass-4");
        DcRig.await("dave's property profile", () -> !TextUtils.isEmpty(profile()));

        final DcChooseCommunityActivity choose = Robolectric.buildActivity(DcChooseCommunityActivity.class).setup().get();
        DcRig.await("dave's communities", () -> DcRig.rows(choose.recyclerView, R.id.name).size() == 2);
        assertEquals("[North Garden, East Court]", DcRig.rows(choose.recyclerView, R.id.name).toString());

        DcRig.tap(choose.recyclerView, R.id.name, target);
        choose.findViewById(R.id.actionbar_right_text).performClick();

        // the property server switches him; the work-order SDK's session for the new community is
        // refused by its licence check (its stand-in always refuses), so the phone keeps the old one
        DcRig.await("the switch answered", () -> ShadowToast.showedToast("切换小区失败"));
        assertEquals(targetId, dave.get("jobCommunity").getAsString());
        SigeAdminUserInfo kept = new Gson().fromJson(profile(), SigeAdminUserInfo.class);
        assertFalse(targetId.equals(kept.getOrganId()));
        assertFalse(choose.isFinishing());
    }

    @Test
    public void saysSoWhenTheServerRefusesTheSwitch() throws Exception {
        JsonObject dave = server.store().find("propertyStaff", "uid", "dave");
        String kept = dave.get("jobCommunity").getAsString();
        String target = "2001".equals(kept) ? "East Court" : "North Garden";
        JsonArray communities = dave.getAsJsonArray("communities");
        DcRig.login("dave", "dave-pass-4");
        DcRig.await("dave's property profile", () -> !TextUtils.isEmpty(profile()));
        final DcChooseCommunityActivity choose = Robolectric.buildActivity(DcChooseCommunityActivity.class).setup().get();
        DcRig.await("dave's communities", () -> DcRig.rows(choose.recyclerView, R.id.name).size() == 2);

        // the other community is taken from him on the property server while the screen is open
        JsonArray onlyKept = new JsonArray();
        onlyKept.add(kept);
        dave.add("communities", onlyKept);
        try {
            DcRig.tap(choose.recyclerView, R.id.name, target);
            choose.findViewById(R.id.actionbar_right_text).performClick();
            DcRig.await("the refusal told", () -> ShadowToast.showedToast("切换小区失败"));
        } finally {
            dave.add("communities", communities);
        }
        assertEquals(kept, dave.get("jobCommunity").getAsString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
