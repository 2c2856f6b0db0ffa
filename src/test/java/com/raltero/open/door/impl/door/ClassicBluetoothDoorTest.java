package com.raltero.open.door.impl.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.open.door.DoorRig;
import com.raltero.open.door.SegiDoorSystemManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.door.ClassicBluetoothDoorDevice;

@RunWith(RobolectricTestRunner.class)
public class ClassicBluetoothDoorTest {

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
        DoorRig.startSdk("https://www.door-service.example/");
    }

    @Test
    public void tappingTheDoorOpensItOverRfcommAndKeepsARecord() throws Exception {
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        BluetoothAdapter adapter = DoorRig.bluetoothOn();
        final ClassicBluetoothDoorDevice door = new ClassicBluetoothDoorDevice("BLUETOOTH_SECRET_KEY_PLACEHOLDER",
                Collections.singleton(DoorRig.USER_ID));
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(AbstractBluetoothDoor.SERVICE_UUID);
        final ShadowBluetoothSocket link = shadowOf(socket);
        Thread device = new Thread(() -> {
            try {
                door.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        device.start();

        screen.openDoor(DoorRig.door("31", "1", "2", "Gate BT", "00:11:22:33:44:55", ""));

        DoorRig.runUntil(() -> ShadowToast.showedToast("开门成功啦！"), 10000);
        assertEquals(Collections.singletonList(DoorRig.USER_ID), door.openedFor());
        assertTrue(SegiDoorSystemManager.getPreferencesManager().getBuleDoorRecord().contains("\\\"doorId\\\":\\\"31\\\""));
    }
}
