package com.raltero.open.door.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.open.door.DoorRig;
import com.raltero.open.door.DoorServer;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.impl.door.AbstractBluetoothDoor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.door.ClassicBluetoothDoorDevice;

@RunWith(RobolectricTestRunner.class)
public class SegiOpenDoorAPIImplTest {

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
    }

    @Test
    public void openRecordsKeptOnThePhoneAreUploadedWhenTheDoorScreenOpensAgain() throws Exception {
        DoorRig.token = DoorServer.login("dave", "dave-pass-4");
        DoorRig.startSdk(DoorServer.DOOR_SERVER);
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        final ClassicBluetoothDoorDevice door = new ClassicBluetoothDoorDevice("BLUETOOTH_SECRET_KEY_PLACEHOLDER",
                Collections.singleton(DoorRig.USER_ID));
        BluetoothSocket socket = DoorRig.bluetoothOn().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(AbstractBluetoothDoor.SERVICE_UUID);
        final ShadowBluetoothSocket link = shadowOf(socket);
        new Thread(() -> {
            try {
                door.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        screen.openDoor(DoorRig.door("31", "1", "2", "GARAGE-BT", "00:11:22:33:44:55", ""));
        DoorRig.runUntil(() -> ShadowToast.showedToast("开门成功啦！"), 10000);
        assertTrue(SegiDoorSystemManager.getPreferencesManager().getBuleDoorRecord().contains("record_list"));

        DoorRig.openDoorScreen();

        DoorRig.runUntil(() -> SegiDoorSystemManager.getPreferencesManager().getBuleDoorRecord().isEmpty(), 10000);
        assertEquals("", SegiDoorSystemManager.getPreferencesManager().getBuleDoorRecord());
    }
}
