package com.raltero.open.door.impl.door;

import static org.junit.Assert.assertEquals;

import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.open.door.DoorRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.door.IKeyLock;

/**
 * The BLE lock door: the lock SDK scans, finds the door's lock by its MAC address, connects with
 * the transport its firmware needs and opens it with the door's key.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDoorTest {

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
        DoorRig.startSdk("https://www.door-service.example/");
    }

    @Test
    public void theLockDoorIsScannedConnectedAndOpenedWithTheDoorKey() {
        ElevatorAndDoorListActivity screen = DoorRig.openDoorScreen();
        DoorRig.bluetoothOn();
        IKeyLock lock = new IKeyLock("C0:FF:EE:00:00:81", 1, IKeyLock.FW_V2, 129, "ikey-key-81");
        DoorRig.attach(lock);

        screen.openDoor(DoorRig.door("81", "5", "2", "IKEY-81", "C0:FF:EE:00:00:81", "ikey-key-81"));

        DoorRig.runUntil(() -> ShadowToast.showedToast("开门成功啦！"), 20000);
        assertEquals(1, lock.openings());
    }
}
