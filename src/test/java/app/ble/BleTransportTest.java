package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.raltero.open.door.DoorRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.door.IKeyLock;

/**
 * The two BLE lock transports against the stand-in lock: connect, open, settings, device id and
 * firmware images.
 */
@RunWith(RobolectricTestRunner.class)
public class BleTransportTest {

    private final List<Intent> statuses = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        DoorRig.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        DoorRig.bluetoothOn();
        IntentFilter filter = new IntentFilter("lope.door.ACTION_BLE_RET_STATUS");
        filter.addAction("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent);
            }
        }, filter);
    }

    private boolean status(String action, int status) {
        for (Intent intent : statuses) {
            if (action.equals(intent.getAction()) && intent.getIntExtra("lope.door.EXTRA_STATUS", -1) == status) {
                return true;
            }
        }
        return false;
    }

    private Intent last(int status) {
        Intent found = null;
        for (Intent intent : statuses) {
            if (intent.getIntExtra("lope.door.EXTRA_STATUS", -1) == status) {
                found = intent;
            }
        }
        return found;
    }

    private BleImplV2x connectedV2x(IKeyLock lock) {
        DoorRig.attach(lock);
        BleImplV2x v2x = new BleImplV2x(app);
        v2x.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(v2x.connect(lock.address(), false));
        DoorRig.runUntil(() -> status("lope.door.ACTION_BLE_RET_STATUS", 3), 5000);
        return v2x;
    }

    @Test
    public void theFramedTransportSetsTheLockKeyAndReadsItsDeviceId() {
        IKeyLock lock = new IKeyLock("C0:FF:EE:00:00:91", 1, IKeyLock.FW_V2, 0x01020304, "old-key");
        BleImplV2x v2x = connectedV2x(lock);

        v2x.setParam(2, "new-key");
        DoorRig.runUntil(() -> status("lope.door.ACTION_BLE_RET_STATUS", 24), 5000);
        v2x.readValue(8);
        DoorRig.runUntil(() -> status("lope.door.ACTION_BLE_RET_STATUS", 30), 5000);
        v2x.openDoor("new-key");
        DoorRig.runUntil(() -> status("lope.door.ACTION_BLE_RET_STATUS", 7), 5000);

        assertEquals("new-key", lock.key());
        assertEquals(0x01020304, last(30).getIntExtra("lope.door.EXTRA_DATA", 0));
        assertEquals(1, lock.openings());
    }

    @Test
    public void aFirmwareImageIsWrittenToTheLockBlockByBlock() throws Exception {
        IKeyLock lock = new IKeyLock("C0:FF:EE:00:00:92", 1, IKeyLock.FW_V2, 146, "key");
        BleImplV2x v2x = connectedV2x(lock);
        byte[] image = new byte[64];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        image[4] = 0x03; // version word: type 2, version 1
        image[5] = 0x00;
        image[6] = 0x10; // 16 words = 64 bytes = 4 blocks
        image[7] = 0x00;
        File file = new File(app.getFilesDir(), "lock.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }

        assertTrue(v2x.updateFirmware(file.getPath()));

        DoorRig.runUntil(() -> status("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 1), 10000);
        assertEquals(100, last(1).getIntExtra("lope.door.EXTRA_PROGRESS", 0));
        assertEquals(4, lock.blocksReceived());
        assertArrayEquals(image, Arrays.copyOf(lock.image(), 64));
    }

    @Test
    public void theFirstGenerationTransportOpensWithTheRawKey() {
        IKeyLock lock = new IKeyLock("C0:FF:EE:00:00:93", 1, IKeyLock.FW_V1, 147, "v1-key");
        DoorRig.attach(lock);
        BleImplV1x v1x = new BleImplV1x(app);
        v1x.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(v1x.connect(lock.address(), false));
        DoorRig.runUntil(() -> status("lope.door.ACTION_BLE_RET_STATUS", 3), 5000);

        v1x.openDoor("v1-key");
        DoorRig.runUntil(() -> status("lope.door.ACTION_BLE_RET_STATUS", 7), 5000);

        assertEquals(1, lock.openings());
        // a second open on the same link
        assertTrue(v1x.openDoor("v1-key"));
        DoorRig.runUntil(() -> lock.openings() == 2, 5000);
    }
}
