package com.raltero.doorui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltero.doorui.R;
import com.raltero.doorui.view.fragment.AccessDoorFragment;
import com.raltero.doorui.view.scroll.NoScrollGridView;
import com.raltero.open.door.DoorRig;
import com.raltero.open.door.DoorServer;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.AccessInfo;
import com.raltero.open.door.enums.DoorSystemConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Frequent doors: chosen on the settings screen the door page opens, shown first on the door
 * page, and opened from the frequent-door screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentDoorsTest {

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
    }

    private static List<NoScrollGridView> grids(View view, List<NoScrollGridView> into) {
        if (view instanceof NoScrollGridView) {
            into.add((NoScrollGridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void aDoorChosenAsFrequentIsListedFirstAndOpensFromTheFrequentDoorScreen() {
        DoorRig.token = DoorServer.login("dave", "dave-pass-4");
        DoorRig.startSdk(DoorServer.DOOR_SERVER);
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        AccessDoorFragment doors = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccessDoorFragment) {
                doors = (AccessDoorFragment) f;
            }
        }
        final View page = doors.getView();
        DoorRig.runUntil(() -> grids(page, new ArrayList<>()).size() == 3, 10000);

        page.findViewById(R.id.set_common_door_tv_btn).performClick();
        Intent settingsIntent = shadowOf(screen).getNextStartedActivity();
        MyFrequentlyDoorSettingActivity settings = Robolectric.buildActivity(MyFrequentlyDoorSettingActivity.class,
                settingsIntent).setup().get();
        NoScrollGridView gates = grids(settings.findViewById(R.id.all_devices_linear_layout), new ArrayList<>()).get(1);
        gates.performItemClick(null, 0, 0);
        settings.findViewById(R.id.RButton).performClick();

        assertEquals(Collections.singletonList("11"), SegiDoorSystemManager.getDoorManager()
                .getFrequentlyUsedDoorId(screen, DoorRig.USER_ID, DoorRig.COMMUNITY_ID));
        doors.onActivityResult(1, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        NoScrollGridView frequent = grids(page, new ArrayList<>()).get(0);
        assertEquals("North gate", ((AccessInfo) frequent.getAdapter().getItem(0)).name);

        Intent oneTap = new Intent(DoorSystemConst.Action.ACTION_FREQUENTLY_USED_DOOR);
        oneTap.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SegiFrequentlyUsedDoorActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(oneTap, 0).activityInfo.name);
        SegiFrequentlyUsedDoorActivity frequentScreen = Robolectric.buildActivity(SegiFrequentlyUsedDoorActivity.class,
                oneTap).setup().get();
        assertEquals("North gate", ((TextView) frequentScreen.findViewById(R.id.tx_door_name1)).getText().toString());
        frequentScreen.findViewById(R.id.door_details_container1).performClick();
        DoorRig.runUntil(() -> "door opened".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(frequentScreen.isFinishing());
    }
}
