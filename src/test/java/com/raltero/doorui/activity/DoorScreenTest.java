package com.raltero.doorui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raltero.doorui.R;
import com.raltero.doorui.view.dialog.TwoDCodeDoorDialog;
import com.raltero.doorui.view.fragment.AccessDoorFragment;
import com.raltero.doorui.view.fragment.AccessElevatorFragment;
import com.raltero.doorui.view.scroll.NoScrollGridView;
import com.raltero.open.door.DoorRig;
import com.raltero.open.door.DoorServer;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.AccessInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorScreenTest {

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

    private static View page(ElevatorAndDoorListActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static View doorPage(ElevatorAndDoorListActivity screen) {
        return page(screen, AccessDoorFragment.class);
    }

    private static List<String> names(NoScrollGridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((AccessInfo) adapter.getItem(i)).name);
        }
        return names;
    }

    @Test
    public void theDoorModuleOpensTheDoorAndElevatorScreen() {
        DoorRig.startSdk(DoorServer.DOOR_SERVER);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        SegiDoorSystemManager.enterDoorSystemByToken(caller, DoorRig.USER_ID, DoorRig.COMMUNITY_ID, DoorRig.token);

        Intent intent = shadowOf(caller).getNextStartedActivity();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity answers the door screen's action", target);
        assertEquals(ElevatorAndDoorListActivity.class.getName(), target.activityInfo.name);
        ElevatorAndDoorListActivity screen = Robolectric.buildActivity(ElevatorAndDoorListActivity.class, intent).setup().get();
        LinearLayout tabs = (LinearLayout) ((ViewGroup) screen.findViewById(R.id.tabs_pager_sliding_strip)).getChildAt(0);
        assertEquals("Doors", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Elevators", ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    @Test
    public void listsTheCommunitysDoorsByKindAndKeepsThemForOfflineUse() {
        DoorRig.token = DoorServer.login("dave", "dave-pass-4");
        DoorRig.startSdk(DoorServer.DOOR_SERVER);

        final ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();

        DoorRig.runUntil(() -> grids(doorPage(screen), new ArrayList<>()).size() == 3, 10000);
        List<NoScrollGridView> grids = grids(doorPage(screen), new ArrayList<>());
        assertEquals(java.util.Arrays.asList("North gate", "Garage", "South gate"), names(grids.get(1)));
        assertEquals(java.util.Arrays.asList("Building 1 lobby", "Building 5", "Building 6", "Building 7",
                "Building 8 side door"), names(grids.get(2)));
        assertEquals(8, SegiDoorSystemManager.getDoorManager()
                .getDoorList(screen, DoorRig.USER_ID, DoorRig.COMMUNITY_ID).size());
    }

    @Test
    public void aNetworkDoorIsOpenedByTheDoorServer() {
        DoorRig.token = DoorServer.login("dave", "dave-pass-4");
        DoorRig.startSdk(DoorServer.DOOR_SERVER);
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();

        screen.openDoor(DoorRig.door("21", "7", "1", "B1-LOBBY", "", ""));

        DoorRig.runUntil(() -> "door opened".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Vibrator vibrator = (Vibrator) screen.getSystemService(Activity.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aQrCodeDoorShowsTheDoorCodeTheDoorServerIssues() throws Exception {
        DoorRig.token = DoorServer.login("dave", "dave-pass-4");
        DoorRig.startSdk(DoorServer.DOOR_SERVER);
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();

        screen.openDoor(DoorRig.door("41", "1", "3", "SOUTH-GATE", "QR-41", ""));

        DoorRig.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TwoDCodeDoorDialog
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.invite_share)).getDrawable() != null, 10000);
        ImageView code = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.invite_share);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertTrue(text, text.startsWith("DOORQR|2001|dave|"));
        assertEquals("SOUTH-GATE", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.doorname)).getText().toString());
    }

    @Test
    public void theElevatorTabListsTheFloorsAndCallsTheLiftToOne() {
        DoorRig.token = DoorServer.login("dave", "dave-pass-4");
        DoorRig.startSdk(DoorServer.DOOR_SERVER);
        final ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();

        DoorRig.runUntil(() -> grids(page(screen, AccessElevatorFragment.class), new ArrayList<>()).get(0).getCount() == 3, 10000);
        NoScrollGridView floors = grids(page(screen, AccessElevatorFragment.class), new ArrayList<>()).get(0);
        floors.performItemClick(null, 1, 1);

        DoorRig.runUntil(() -> "正在前往5层".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
