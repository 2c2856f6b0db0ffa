package com.raltero.open.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltero.open.door.interfaces.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SegiDoorSystemManagerTest {

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
    }

    @Test
    public void startingTheSdkKeepsTheAppsConfigAndMakesItsFolders() {
        DoorRig.startSdk(DoorServer.DOOR_SERVER);

        PreferencesManager prefs = SegiDoorSystemManager.getPreferencesManager();
        assertEquals(2, prefs.getServiceType());
        assertEquals("https://sige.example/door-restapi/v1/cfwapp/doorList", prefs.getGetDoorListUrl());
        assertEquals("https://sige.example/uhomecp-app/v1/cfwapp/opendoor/submit.json", prefs.getOpenNetworkDoorUrl());
        assertFalse(prefs.isSupprotFrequentlyUsedDoor());
        assertEquals("android", SegiDoorSystemManager.getPlatform());
        assertTrue(new File(SegiDoorSystemManager.getDoorListPath()).isDirectory());
        assertTrue(new File(SegiDoorSystemManager.getLogPath()).isDirectory());
    }
}
