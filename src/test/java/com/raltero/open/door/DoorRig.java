package com.raltero.open.door;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.raltero.doorui.activity.ElevatorAndDoorListActivity;
import com.raltero.open.door.beans.AccessInfo;

import standin.door.GattDevice;

/**
 * Test support for the door SDK and the lock SDK: fresh singletons per test, the phone's
 * Bluetooth switched on, stand-in devices attached, and a loop that lets the main looper and the
 * worker threads run until something happens.
 */
public final class DoorRig {

    private DoorRig() {
    }

    private static void clear(String className, String... fields) {
        try {
            Class<?> type = Class.forName(className);
            for (String name : fields) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) Boolean.FALSE : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SDKs keep singletons in static fields, which outlive a test's application; this drops
     * them so that each test starts the SDKs afresh.
     */
    public static void resetSingletons() {
        token = "token-1001";
        clear("com.raltero.open.door.SegiDoorSystemManager", "application", "preferencesManager", "doorManager", "platform");
        clear("com.raltero.open.door.SetGetCookiesManager", "newInstance");
        clear("com.raltero.open.door.ResponseHandlerManager", "newInstance");
        clear("com.dranoto.smartlife.sdk.LopeAPI", "instance");
        clear("com.dranoto.smartlife.sdk.lockcontrol.LopeManager", "instance");
        clear("com.dranoto.smartlife.sdk.core.db.DbHelper", "instance");
        clear("com.dranoto.smartlife.sdk.core.prefs.AppPrefs", "preferences");
        clear("com.dranoto.smartlife.sdk.service.LockService", "instance");
        clear("com.dranoto.smartlife.sdk.storage.LockStore", "instance");
        clear("com.dranoto.smartlife.sdk.storage.AccessStore", "instance");
        clear("com.dranoto.smartlife.sdk.storage.BlackCardStore", "instance");
        clear("com.dranoto.smartlife.sdk.storage.ClientStore", "instance");
        clear("com.dranoto.smartlife.sdk.storage.SdkState", "instance");
        clear("app.ble.BleManager", "instance", "initialized");
        clear("com.dh.bluelock.pub.BlueLockPub", "instance");
    }

    public static final String USER_ID = "1001";
    public static final String COMMUNITY_ID = "2001";
    /** The session token the app hands the door SDK; a test that talks to the door server logs in first. */
    public static String token = "token-1001";

    /**
     * Starts the door SDK as the app does (the door server from the server list, service type 2,
     * see CustomAspect.initOpenDoorSdk).
     */
    public static void startSdk(String serverUrl) {
        DoorConfig config = new DoorConfig();
        config.setServerUrl(serverUrl);
        config.setServiceType(2);
        config.setDoorIconId(0);
        config.setDoorThemeColorId(0);
        config.setFrequentlyUsedDoorBgId(0);
        SegiDoorSystemManager.init(RuntimeEnvironment.getApplication(), config);
    }

    /**
     * Enters the door system from an activity as the app's door module does, and starts the
     * screen the SDK asks for.
     */
    public static ElevatorAndDoorListActivity openDoorScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SegiDoorSystemManager.enterDoorSystemByToken(caller, USER_ID, COMMUNITY_ID, token);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ElevatorAndDoorListActivity screen = Robolectric.buildActivity(ElevatorAndDoorListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * A door as the door list gives it.
     */
    public static AccessInfo door(String doorId, String deviceType, String doorType, String doorIdStr, String deviceId, String ssid) {
        AccessInfo info = new AccessInfo();
        info.doorId = doorId;
        info.deviceType = deviceType;
        info.doorType = doorType;
        info.doorIdStr = doorIdStr;
        info.deviceid = deviceId;
        info.ssid = ssid;
        info.communityId = COMMUNITY_ID;
        info.name = doorIdStr;
        return info;
    }

    /**
     * Grants the Bluetooth permissions, gives the phone BLE and switches Bluetooth on.
     */
    public static BluetoothAdapter bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * Puts the device in BLE range: it shows up in scans, and GATT connections to its address
     * reach it.
     */
    public static BluetoothDevice attach(GattDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remote = adapter.getRemoteDevice(device.address());
        ShadowBluetoothDevice shadow = shadowOf(remote);
        shadow.setGattConnectionInterceptor(new GattLink(device));
        ScanRecord record = ScanRecord.parseFromBytes(device.advertisement());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(remote, record, -50, 0L));
        return remote;
    }

    /**
     * Runs the main looper, advancing its clock 10 ms a step, while giving worker threads time,
     * until the condition holds; fails after timeoutMillis of real time.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
