package com.raltero.open.door.impl.door;

import static org.junit.Assert.assertEquals;

import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.open.door.DoorRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.door.DahaoLock;

/**
 * The Dahao BLE door, through the Dahao SDK stand-in: scan for the lock by its id, connect, send
 * the password.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeDoorTest {

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
        DoorRig.startSdk("https://www.door-service.example/");
    }

    @Test
    public void theDahaoDoorIsFoundByItsIdAndOpenedWithItsPassword() {
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        DoorRig.bluetoothOn();
        DahaoLock lock = new DahaoLock("D4:00:00:00:00:71", "DH-0071", "dh-pass-71");
        DoorRig.attach(lock);

        screen.openDoor(DoorRig.door("71", "4", "2", "DH-0071", "DH-0071", "dh-pass-71"));

        DoorRig.runUntil(() -> ShadowToast.showedToast("开门成功啦！"), 10000);
        assertEquals(1, lock.openings());
    }
}
